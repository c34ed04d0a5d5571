/*
 * Decodes the holder of an attribute certificate from a sequence of tagged choices when the object
 * is built. Tag 0 is the holder's base certificate issuer and serial, tag 1 is an entity name, and
 * tag 2 is an object digest. mChoice records which kind was read, and the getters return what the
 * constructor stored.
 */
package jit.pms.ACCert;

import java.util.Enumeration;

import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;

/**
* Holder描述
*/
public class Holder
{
  private IssuerSerial mBaseCertificateID = null;
  private DEREncodable mEntityName = null;
  private ObjectDigestInfo mObjectDigestInfo = null;
  private int mChoice = -1;

  protected Holder(ASN1Sequence seq)
  {
    // Bad input is only printed; the object is still built, with every field null and mChoice -1.
    if(seq == null || seq.size() == 0)
    {
      System.out.println("异常原因:参数错误");
      System.out.println("异常位置:jit.pms.ACCert.Holder");
      System.out.println("异常描述:输入的参数为空");
    }
    else
    {
      Enumeration objects = seq.getObjects();
      while(objects.hasMoreElements()){
        // Elements must be tagged objects, or the cast throws ClassCastException.
        ASN1TaggedObject holder = (ASN1TaggedObject)objects.nextElement();
        switch (holder.getTagNo())
        {
          case 0: mBaseCertificateID = new IssuerSerial(ASN1Sequence.getInstance(holder.getObject()));
                  // If several tags are present, mChoice keeps the last one read, while each field
                  // read stays set.
                  mChoice = 0;
                  break;
          case 1: mEntityName = holder.getObject();
                  mChoice = 1;
                  break;
          case 2: mObjectDigestInfo = new ObjectDigestInfo(ASN1Sequence.getInstance(holder.getObject()));
                  mChoice = 2;
                  break;
          default:break;
        }
      }
    }
  }

  public int getChoice(){
    return mChoice;
  }
  /**
   * 用来获取持有人的公钥证书发行者和序列号
   * @return 含有持有人公钥证书信息的对象，如果没有,返回null
   */
  public IssuerSerial getBaseCertificateID() throws ACCertException
  {
    return mBaseCertificateID;
  }

  /**
   * 用来获取持有人在一些命名策略(directory, domain name system or email address)中的名字
   * @return String[]含有持有人在一些命名策略(directory, domain name system or email address)
   *中的名字,如果没有,返回null
   */
  public String[] getEntityName() throws ACCertException
  {
    if(mEntityName == null)
    {
      return null;
    }
    // The general names are decoded again on each call, not cached.
    jitGeneralNames gn = new jitGeneralNames(mEntityName);
    return gn.getNames();
  }

  /**
   * 用来获取证书持有人所拥有的公钥和属性
   * @return ObjectDigestInfo 含有证书持有人所拥有的公钥和属性的对象，如果没有,返回null
   */
  public ObjectDigestInfo getObjectDigestInfo() throws ACCertException
  {
    if(mObjectDigestInfo == null)
      return null;
    else
      return mObjectDigestInfo;
  }
}
