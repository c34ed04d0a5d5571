/*
 * Holds an attribute certificate's issuer as a tagged object whose tag number picks the form: tag
 * 0 is parsed at once into a V2Form sequence, and any other tag keeps the raw object as the v1
 * form. getV1Form converts that raw object to name strings through jitGeneralNames on each call.
 */
package jit.pms.ACCert;

import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DERTaggedObject;

public class AttCertIssuer{
	private DEREncodable v1Form = null;
	private V2Form v2Form = null;
	private DERTaggedObject tag = null;
	protected AttCertIssuer(DERTaggedObject tag){
		this.tag = tag;
		// A null tag only prints a message, so both forms stay null and getChoice throws later.
		if (tag == null){
			System.out.println("异常原因:参数错误");
			System.out.println("异常位置:jit.pms.ACCert.AttCertIssuer");
			System.out.println("异常描述:输入的参数为空");
		}else
		switch (tag.getTagNo()){
		case 0:
			v2Form = new V2Form(ASN1Sequence.getInstance(tag.getObject()));
			break;
		default :
			v1Form = tag.getObject();
			break;
		}
	}
	public int getChoice() throws ACCertException{
		if (tag == null){
			throw new ACCertException("证书格式错误","jit.pms.ACCert.AttCertIssuer.getChoice()","证书缺少必须项");
		}
		return tag.getTagNo();
	}
	public String[] getV1Form() throws ACCertException{
		if ( v1Form == null) return null;
		jitGeneralNames gn = new jitGeneralNames(v1Form);
		return gn.getNames();

	}
	public V2Form getV2Form() throws ACCertException{
		if ( v2Form == null) return null;
		return v2Form;
	}
	
}
