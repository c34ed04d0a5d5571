/*
 * Decodes object digest info: a digested object type, an optional other-object-type OID, a digest
 * algorithm identifier and the digest bits. Their positions depend on whether the sequence holds
 * three or four items. The constructor fills the fields, and each getter throws ACCertException if
 * its required field is still null.
 */
package jit.pms.ACCert;

import jit.asn1.ASN1Sequence;
import jit.asn1.DERBitString;
import jit.asn1.DEREnumerated;
import jit.asn1.DERObjectIdentifier;

/**
* @describe: 用来对此扩展进行编译
*/

public class ObjectDigestInfo
{
  private DEREnumerated mDigestedObjectType = null;
  private DERObjectIdentifier mOtherObjectTypeID = null;
  private ASN1Sequence mDigestAlgorithm = null;
  private DERBitString  mObjectDigest = null;

  protected ObjectDigestInfo(ASN1Sequence seq){
    if (seq == null){
      System.out.println("异常原因:参数错误");
      System.out.println("异常位置:jit.pms.ACCert.ObjectDigestInfo");
      System.out.println("异常描述:输入的参数为空");
    }
    // A short sequence is only reported, and the fields left null make the getters throw.
    if (seq.size() < 3 ){
      System.out.println("异常原因:证书结构错误");
      System.out.println("异常位置:jit.pms.ACCert.ObjectDigestInfo");
      System.out.println("异常描述:证书缺少必须项");
    }
    // With four items the optional OID sits second, which moves the algorithm and digest one place
    // later.
    if(seq.size() == 4){
      mDigestedObjectType = DEREnumerated.getInstance(seq.getObjectAt(0));
      mOtherObjectTypeID = DERObjectIdentifier.getInstance(seq.getObjectAt(1));
      mDigestAlgorithm = (ASN1Sequence)seq.getObjectAt(2);
      mObjectDigest = DERBitString.getInstance(seq.getObjectAt(3));
    }
    if(seq.size() == 3){
      mDigestedObjectType = DEREnumerated.getInstance(seq.getObjectAt(0));
      mDigestAlgorithm = (ASN1Sequence)seq.getObjectAt(1);
      mObjectDigest = DERBitString.getInstance(seq.getObjectAt(2));
    }
  }

  /**
  *用来获取HolderDigestedObjectType
  */

  public int getObjectType() throws ACCertException{
    if (mDigestedObjectType == null)
      throw new ACCertException("证书结构错误","jit.pms.ACCert.ObjectDigestInfo.getObjectType()","证书缺少必须项");
    // The enumerated value is narrowed to int.
    return mDigestedObjectType.getValue().intValue();
  }

  /**
  *用来获取OtherObjectTypeID
  *如果没有,返回null
  */

  public String getOtherObjectType() throws ACCertException{
    if (mOtherObjectTypeID == null)
      return null;
    return mOtherObjectTypeID.getId();
  }

  /**
  *用来获取DigestAlgorithm
  */

  public String getDigestAlgorithm() throws ACCertException{
    if(mDigestAlgorithm == null)
      throw new ACCertException("证书结构错误","jit.pms.ACCert.ObjectDigestInfo.getDigestAlgorithm()","证书缺少必须项");
    // Only the algorithm OID, the first item of the identifier sequence, is returned, and any
    // parameters are ignored.
    return ((DERObjectIdentifier)mDigestAlgorithm.getObjectAt(0)).getId();
  }

  /**
  *用来获取ObjectDigest
  */

  public byte[] getObjectDigest() throws ACCertException{
    if(mObjectDigest == null)
      throw new ACCertException("证书结构错误","jit.pms.ACCert.ObjectDigestInfo.getObjectDigest()","证书缺少必须项");
    // Returns the digest bytes without the bit string's padding-bit count.
    return mObjectDigest.getBytes();
  }
}
