/*
 * Parses a CRL distribution point, held as an ASN.1 sequence of context-tagged fields, into a
 * distribution point name, a reason-flags byte array and an issuer name list. The constructor only
 * stores the sequence. Each getter runs the shared parse when its own field is still null, and
 * that parse fills every field whose tag is present.
 */
package jit.pms.ACCert;

import java.util.Enumeration;

import jit.asn1.ASN1Sequence;
import jit.asn1.DERBitString;
import jit.asn1.DEREncodable;
import jit.asn1.DERTaggedObject;

/**
* @describe: 用来对此扩展进行编译
*/
public class CRLDistributionPoint
{
  /**
   * The raw sequence; it is kept for the object's lifetime because absent fields cause a new parse
   * on each getter call.
   */
  private ASN1Sequence seq = null;
  private DistributionPointName mDistributionPointName = null;
  private byte[] mReasons = null;
  private String[] mcRLIssuer = null;

  protected CRLDistributionPoint(ASN1Sequence seq){
    this.seq = seq;
  }

  /**
  *用来获取DistributionPointName
  *如果为空,返回null
  */

  public DistributionPointName getDistributionPoint() throws ACCertException{
    // A null field may only mean the tag is missing, so each call for an absent field walks the
    // sequence again.
    if ( mDistributionPointName == null){
      parseCRLDistributionPoints();
      if (mDistributionPointName == null)
        return null;
      else
        return mDistributionPointName;
    }
    else
      return mDistributionPointName;
  }

  /**
  *用来获取reasons
  *如果为空,返回null
  */

  public byte[] getReasons() throws ACCertException {
    if ( mReasons == null){
      parseCRLDistributionPoints();
      if (mReasons == null)
        return null;
      else
        return mReasons;
    }
    else
      return mReasons;
  }

  /**
  *用来获取CRLissuer
  *如果为空,返回null
  */

  public String[] getCRLIssuer() throws ACCertException{
    if (mcRLIssuer == null){
      parseCRLDistributionPoints();
      if (mcRLIssuer == null)
        return null;
      else
        return mcRLIssuer;
    }
    else
      return mcRLIssuer;
  }

  private void parseCRLDistributionPoints() throws ACCertException{
    // Checked at parse time rather than in the constructor, so a null sequence surfaces on the
    // first getter call.
    if ( seq == null)
     throw new ACCertException("参数错误","jit.pms.ACCert.CRLDistributionPoints.parseCRLDistributionPoints()","输入参数为空");
    Enumeration objects = seq.getObjects();
    while( objects.hasMoreElements()){
      // Every element must be a tagged object, or the cast throws ClassCastException.
      DERTaggedObject tag = (DERTaggedObject)objects.nextElement();
      switch (tag.getTagNo())
      {
        // Tag 0 holds a further tagged object, and the name's own tag chooses between full name
        // and relative name.
        case 0: DERTaggedObject distributionPoint = (DERTaggedObject)tag.getObject();
                mDistributionPointName = new DistributionPointName(distributionPoint);
                break;
        // Tag 1 is a bit string of reason flags, and only its bytes are kept.
        case 1: DERBitString reasons = DERBitString.getInstance(tag.getObject());
                mReasons = reasons.getBytes();
                break;
        case 2: DEREncodable cRLIssuer = tag.getObject();
        	jitGeneralNames gn = new jitGeneralNames(cRLIssuer);
        	mcRLIssuer = gn.getNames();
                break;
        // Unknown tags are skipped, so their presence does not stop the other fields from being
        // read.
        default: break;
      }
    }
  }
}
