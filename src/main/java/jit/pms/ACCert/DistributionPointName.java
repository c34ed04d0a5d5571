/*
 * Decodes a distribution point name whose tag chooses its form: tag 0 gives a list of general
 * names, and tag 1 gives a relative distinguished name rendered as text. The constructor stores
 * the tagged object, and the getters parse it lazily on first use. The parse records the form in
 * mChoice and fills only the matching field, so the getter for the other form returns null.
 */
package jit.pms.ACCert;

import java.util.ArrayList;
import java.util.Enumeration;

import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1Set;
import jit.asn1.DERBMPString;
import jit.asn1.DERBitString;
import jit.asn1.DERIA5String;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DERPrintableString;
import jit.asn1.DERTaggedObject;
import jit.asn1.DERUTF8String;
import jit.asn1.DERVisibleString;

/**
* @describe: 用来对CRLDistributionPoint扩展进行编译
*/

public class DistributionPointName
{
  private DERTaggedObject tag = null;
  /**
   * -1 means not parsed yet, or a tag other than 0 or 1.
   */
  private int mChoice = -1;
  private String[] mFullName = null;
  private String mNameRelativeToCRLIssuer = null;

  protected DistributionPointName(DERTaggedObject tag){
    this.tag = tag;
  }

  public int getChoice() throws ACCertException{
    // With an unrecognized tag, mChoice stays -1, so every call parses again and returns -1.
    if(-1 == mChoice){
      parseDistributionPointName();
      return mChoice;
    }
    else
      return mChoice;
  }

  /**
  *用来获取FullName
  *如果为空,返回null
  */

  public String[] getFullName() throws ACCertException{
    if (mFullName == null){
      parseDistributionPointName();
      if (mFullName == null)
        return null;
      else
        return mFullName;
    }
    else
      return mFullName;
  }

  /**
  *用来获取NameRelativeToCRLIssuer
  *如果为空,返回null
  */

  public String getNameRelativeToCRLIssuer() throws ACCertException{
    // An RDN with no recognized attribute gives an empty string, not null, so it is not parsed
    // again.
    if (mNameRelativeToCRLIssuer == null){
      parseDistributionPointName();
      if (mNameRelativeToCRLIssuer == null)
        return null;
      else
        return mNameRelativeToCRLIssuer;
    }
    else
      return mNameRelativeToCRLIssuer;
  }

  private void parseDistributionPointName() throws ACCertException {
    if ( tag == null)
      throw new ACCertException("参数错误","jit.pms.ACCert.DistributionPointName.parseDistributionPointName()","输入参数为空");
    // Only one branch runs, so after a parse exactly one of mFullName and mNameRelativeToCRLIssuer
    // can be set.
    switch (tag.getTagNo())
    {
      case 0:mChoice = 0;
             jitGeneralNames gn = new jitGeneralNames(tag.getObject());
             mFullName = gn.getNames();
             break;
      case 1:mChoice = 1;
             // The object under tag 1 must be an ASN1Set, or the cast fails.
             mNameRelativeToCRLIssuer = parseRelativeDistinguishedName((ASN1Set)tag.getObject());
             break;
      default: break;
   }

  }
  /**
   * Turns a set of (OID, value) sequences into a comma-joined "TYPE=value" string, in the set's
   * enumeration order.
   */
  private String parseRelativeDistinguishedName(ASN1Set RDNSet){
    Enumeration enumSet = RDNSet.getObjects();
    ArrayList t_vList =new ArrayList();
    String result = "";
    while(enumSet.hasMoreElements()){
      ASN1Sequence t_v = (ASN1Sequence)enumSet.nextElement();
      String[] attType = new String[2];
      // Each branch handles one string type and stores an {OID, text} pair. A value of any other
      // ASN.1 type is dropped without error.
      if(t_v.getObjectAt(1) instanceof DERPrintableString){
        attType[0] = (DERObjectIdentifier.getInstance(t_v.getObjectAt(0))).getId();
        attType[1] = (DERPrintableString.getInstance(t_v.getObjectAt(1))).getString();
        t_vList.add(attType);
       }
      if(t_v.getObjectAt(1) instanceof DERBitString){
        attType[0] = (DERObjectIdentifier.getInstance(t_v.getObjectAt(0))).getId();
        // Bit and octet strings are rendered with their toString, not decoded as text.
        attType[1] = (DERBitString.getInstance(t_v.getObjectAt(1))).toString();
        t_vList.add(attType);
      }
      if(t_v.getObjectAt(1) instanceof DERUTF8String){
        attType[0] = (DERObjectIdentifier.getInstance(t_v.getObjectAt(0))).getId();
        attType[1] = (DERUTF8String.getInstance(t_v.getObjectAt(1))).getString();
        t_vList.add(attType);
      }
      if(t_v.getObjectAt(1) instanceof DERBMPString){
        attType[0] = (DERObjectIdentifier.getInstance(t_v.getObjectAt(0))).getId();
        attType[1] = (DERBMPString.getInstance(t_v.getObjectAt(1))).getString();
        t_vList.add(attType);
      }
      if(t_v.getObjectAt(1) instanceof DERIA5String){
        attType[0] = (DERObjectIdentifier.getInstance(t_v.getObjectAt(0))).getId();
        attType[1] = (DERIA5String.getInstance(t_v.getObjectAt(1))).getString();
        t_vList.add(attType);
      }
      if(t_v.getObjectAt(1) instanceof DEROctetString){
        attType[0] = (DERObjectIdentifier.getInstance(t_v.getObjectAt(0))).getId();
        attType[1] = (DEROctetString.getInstance(t_v.getObjectAt(1))).toString();
        t_vList.add(attType);
      }
      if(t_v.getObjectAt(1) instanceof DERVisibleString){
        attType[0] = (DERObjectIdentifier.getInstance(t_v.getObjectAt(0))).getId();
        attType[1] = (DERVisibleString.getInstance(t_v.getObjectAt(1))).getString();
        t_vList.add(attType);
      }
    }
    // Only OIDs equal to one of the six X509AttrType constants produce output, and other
    // attributes are left out.
    if(t_vList.size()!= 0){
    for(int i = 0;i<t_vList.size();i++){
      String[] typeValue = (String[])t_vList.get(i);
      if(typeValue[0].equals(X509AttrType.commonName)){
        // Each entry is prefixed with a comma. For example, CN "a" and O "b" give ",CN=a,O=b".
        result = result.concat(","+"CN=" + typeValue[1]);
      }
      if(typeValue[0].equals(X509AttrType.organizationName)){
        result =result.concat(","+"O=" + typeValue[1]);
      }
      if(typeValue[0].equals(X509AttrType.organizationalUnitName)){
        result = result.concat(","+"OU=" + typeValue[1]);
      }
      if(typeValue[0].equals(X509AttrType.localityName)){
        result = result.concat(","+"L=" + typeValue[1]);
      }
      if(typeValue[0].equals(X509AttrType.stateOrProvinceName)){
        result = result.concat(","+"S=" + typeValue[1]);
      }
      if(typeValue[0].equals(X509AttrType.countryName)){
        result = result.concat(","+"C=" + typeValue[1]);
      }
    }
    }
    // Drops the leading comma, so ",CN=a,O=b" becomes "CN=a,O=b". An empty result is returned
    // unchanged as "".
    return result.length() == 0 ? result : result.substring(1);
  }
}
