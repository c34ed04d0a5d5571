/*
 * Holds the issuer name, serial number and optional issuer unique ID of a public-key certificate,
 * read from a two- or three-item sequence. The constructor picks the fields by position. The
 * getters convert them on demand and throw ACCertException when a required field was never set.
 */
package jit.pms.ACCert;

import java.math.BigInteger;

import jit.asn1.ASN1Sequence;
import jit.asn1.DERBitString;
import jit.asn1.DEREncodable;
import jit.asn1.DERInteger;

import org.apache.log4j.Category;

/**
* IssuerAndSerial描述
*/
public class IssuerSerial
{
   /**
    * 日志记录器
    */
   private Category log = Category.getInstance(IssuerSerial.class.getName());

   /**
    * 公钥证书中的证书发行者
    */
   private DEREncodable mIssuer = null;

   /**
    * 公钥证书中的证书序列号
    */
   private DERInteger mSerial;

   /**
    * 公钥证书中的证书发行者的标识
    */
   private DERBitString mIssuerUID = null;

   /**
    * issuer序列号的构造函数,通过ANS1编码结构，生成该序列的实例
    * @param seq ASN1Sequence issuer序列号
    */
   protected IssuerSerial (ASN1Sequence seq)
   {
      // A three-item sequence also carries the issuer UID in its third position.
      if (seq.size() == 3)
      {
         mIssuer = seq.getObjectAt(0);
         mSerial = DERInteger.getInstance(seq.getObjectAt(1));
         mIssuerUID = DERBitString.
               getInstance(seq.getObjectAt(2));
      }
      // Two items give issuer and serial only, so mIssuerUID stays null and getIssuerUID returns
      // null.
      if (seq.size() == 2)
      {
         mIssuer = seq.getObjectAt(0);
         mSerial = DERInteger.getInstance(seq.getObjectAt(1));
      }
      // Shorter input is only printed, and the null fields later make getIssuer and getSerial
      // throw. A size above three sets no fields at all.
      if (seq.size() < 2)
      {
        System.out.println("异常原因:参数错误");
        System.out.println("异常位置:jit.pms.ACCert.IssuerSerial");
        System.out.println("异常描述:输入的参数为空");
      }
   }

   /**
    * 用来获取公钥证书中的证书发行者
    * @return String[] 公钥证书中的证书发行者
    */
   public String[] getIssuer() throws ACCertException
   {
     if(mIssuer == null)
     throw new ACCertException("证书结构错误","jit.pms.ACCert.IssuerSerial.getIssuer()","证书中颁发者参数为空");
     // The issuer is decoded into name strings on each call.
     jitGeneralNames gn = new jitGeneralNames(mIssuer);
     return gn.getNames();
   }

   /**
    * 用来获取公钥证书的序列号
    * @return BigInteger 公钥证书的序列号
    */
   public BigInteger getSerial() throws ACCertException
   {
     if (mSerial == null)
       throw new ACCertException("证书结构错误","jit.pms.ACCert.IssuerSerial.getSerial()","证书中序列号参数为空");
     else
       return mSerial.getValue();
   }

   /**
    * 用来获取公钥证书发行者的标识，如果没有,返回null
    * @return byte[] 公钥证书发行者的标识，如果没有,返回null
    */
   public byte[] getIssuerUID() throws ACCertException
   {
     if (mIssuerUID == null)
       return null;
     else{
       // Returns only the bit string's bytes, not its padding-bit count.
       return mIssuerUID.getBytes();
     }
   }
}
