/*
 * Reads an IETF attribute syntax value, a sequence with an optional tagged policy-authority name
 * list followed by a required sequence of values. The constructor keeps the sequence, and each
 * getter picks its part by the sequence size. Each value element is wrapped in an IetfAttrValue
 * for type-specific decoding.
 */
package jit.pms.ACCert;

import java.util.ArrayList;
import java.util.Enumeration;

import jit.asn1.ASN1Sequence;
import jit.asn1.DERObject;
import jit.asn1.DERTaggedObject;

/**
* @describe: 用来解析IetfAttrSysntax
*/

public class IetfAttrSyntax
{
  private ASN1Sequence seq = null;

  protected IetfAttrSyntax(ASN1Sequence seq){
    this.seq = seq;
  }

  /**
  *用来获取PolicyAuthority
  *如果为空,返回null
  */

  public String[] getPolicyAuthority() throws ACCertException{
    // The policy authority is present only when the sequence holds two items, and it is then the
    // tagged first one.
    if(seq.size() < 2)
      return null;
    DERTaggedObject tag = (DERTaggedObject)seq.getObjectAt(0);
    jitGeneralNames gn = new jitGeneralNames(tag.getObject());
    return gn.getNames();
  }

  /**
  *用来获取所有values
  */

  public IetfAttrValue[] getValues() throws ACCertException{
    if(seq.size() < 1)
      throw new ACCertException("证书结构错误","jit.pms.ACCert.IetfAttrSysntax.getPolicyAuthority()","证书缺少必须项");
    ASN1Sequence values =null;

    // With two items the values sit after the policy authority. Otherwise the first item is taken
    // as the values sequence.
    if(seq.size() == 2)
    {
      values = (ASN1Sequence)seq.getObjectAt(1);
    }
    else
    {
      values = (ASN1Sequence)seq.getObjectAt(0);
    }

    Enumeration objects = values.getObjects();
    ArrayList valueList = new ArrayList();
    IetfAttrValue[] ietfAttrValues = null;
    while(objects.hasMoreElements()){
      IetfAttrValue value = new IetfAttrValue((DERObject)objects.nextElement());
      valueList.add(value);
    }
    // An empty values sequence gives null, not an empty array.
    if(valueList.size()>0){
      ietfAttrValues =new IetfAttrValue[valueList.size()];
      valueList.toArray(ietfAttrValues);
    }
    return ietfAttrValues;
  }

}
