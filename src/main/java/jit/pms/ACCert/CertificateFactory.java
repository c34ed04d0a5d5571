package jit.pms.ACCert;

import java.io.InputStream;

/**
* @describe: 证书工厂，用来产生代表证书内容的对象
*/
public  class CertificateFactory
{
  /**
  * 用来产生证书内容对象
  * @param bytes byte[] 证书内容
  * @param type 证书内容的类型
  * @return AttributeCertificate 代表证书内容对象
  */

  public  static AttributeCertificate
        generateAttributeCertificate(byte[] bytes,String type)
  {
    // This factory adds no checks of its own. The bytes and type go unchanged to the
    // AttributeCertificate constructor.
    return new AttributeCertificate(bytes,type);
  }

  /**
  * 用来产生证书内容对象
  * @param in 证书内容的InputStreame
  * @return AttributeCertificate 代表证书内容对象
  */

  public static AttributeCertificate
            generateAttributeCertificate( InputStream in)
  {
    // The stream is passed on as is.
    return new AttributeCertificate(in);
  }

  /**
  * 用来产生证书内容对象
  * @param bytes byte[] 证书内容
  * @return X509ACRL 代表证书内容对象
  */

  public static X509ACRL generateX509ACRL(byte[] bytes)
    {
      // Each call builds a new object.
      return new X509ACRL( bytes);
    }

  /**
  * 用来产生证书内容对象
  * @param in 证书内容的InputStreame
  * @return X509ACRL 代表证书内容对象
  */

  public static X509ACRL generateX509ACRL( InputStream in)
  {
    return new X509ACRL(in);
  }
}
