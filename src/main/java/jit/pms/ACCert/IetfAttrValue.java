/*
 * Wraps one IETF attribute value and decodes it by its ASN.1 type. An octet string is choice 0, an
 * OID is choice 1, and a UTF8 string is choice 2. Any other type makes both methods throw
 * ACCertException.
 */
package jit.pms.ACCert;

import jit.asn1.ASN1OctetString;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DERUTF8String;

/**
* @describe: 用来解析IetfAttrSyntax的值
*/

public class IetfAttrValue
{
  private DERObject obj = null;
  private int mChoice = -1;

  protected IetfAttrValue(DERObject seq){
    obj = seq;
  }

  /**
  * 用来获取IetfAttrValue类型
  * 如果值类型有错误，抛出异常
  */

  public int getChoice() throws ACCertException{
    // The choice is worked out from the object's type on every call rather than read from the
    // field.
    if (obj instanceof DEROctetString)
      mChoice = 0;
    else if(obj instanceof DERObjectIdentifier)
      mChoice = 1;
    else if(obj instanceof DERUTF8String)
      mChoice = 2;
    else
      throw new ACCertException("组值语法错误","jit.pms.ACCert.IetfAttrValue.getValue()","组值语法错误");
    return mChoice;
  }

  /**
  *用来获取值
  */

  public String getValue() throws ACCertException{
    // Only this method checks for a null object. getChoice throws its type error instead.
    if ( obj == null)
     throw new ACCertException("参数错误","jit.pms.ACCert.IetfAttrAvlue.getValue()","输入的参数为空");
    if ( obj instanceof DEROctetString){
      // mChoice is set here as well, but no method reads the stored value back.
      mChoice = 0;
      ASN1OctetString value = ASN1OctetString.getInstance(obj);
      // The octets are decoded with the platform default charset.
      return new String(value.getOctets());
    }
    else if(obj instanceof DERObjectIdentifier){
      mChoice = 1;
      DERObjectIdentifier value = DERObjectIdentifier.getInstance(obj);
      return value.getId();
    }
    else if (obj instanceof DERUTF8String){
      mChoice = 2;
      DERUTF8String value = DERUTF8String.getInstance(obj);
      return value.getString();
    }
    else
      throw new ACCertException("证书错误","jit.pms.ACCert.IetfAttrValue.getValue()","证书错误");
  }
}
