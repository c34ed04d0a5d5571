/*
 * Decodes a V2Form issuer sequence once, in the constructor. The first element is kept raw as the
 * issuer names and is turned into strings only when getIssuerName is called. The optional tagged
 * elements after it become an IssuerSerial for tag 0 or an ObjectDigestInfo for tag 1. A null or
 * empty sequence prints a message to standard output and leaves every field null instead of
 * throwing.
 */
package jit.pms.ACCert;

import jit.asn1.ASN1Sequence;
import jit.asn1.DEREncodable;
import jit.asn1.DERTaggedObject;

/**
 * ClassName: V2Form DataStruct: V2Form ::= SEQUENCE{
                  issuerName            GeneralNames         OPTIONAL,
                  baseCertificateID     [0] IssuerSerial  OPTIONAL,
                  objectDigestInfo      [1] ObjectDigestInfo OPTIONAL  }

 */
public class V2Form {
	private DEREncodable issuerName = null;// GeneralNames

	private IssuerSerial baseCertificateID = null;

	private ObjectDigestInfo objectDigestInfo = null;

	protected V2Form(ASN1Sequence seq) {

		if (seq == null) {
			System.out.println("异常原因:参数错误");
			System.out
					.println("异常位置:jit.pms.ACCert.V2Form.V2Form"); 
			System.out.println("异常描述:证书中该项为空");
			return;
		}
		if (seq.size() < 1) {
			System.out.println("异常原因:参数错误");
			System.out
					.println("异常位置:jit.pms.ACCert.V2Form.V2Form");
			System.out.println("异常描述:证书中缺少必须项");
			return;
		}
		issuerName = seq.getObjectAt(0);// GeneralNames
		// Sequences of two or three elements decode their trailing tags; with more than three,
		// only issuerName is kept. Any trailing element that is not a DERTaggedObject fails the
		// cast, and an unknown tag number is ignored.
		if (seq.size() == 2) {
			DERTaggedObject tag = (DERTaggedObject) seq.getObjectAt(1);
			switch (tag.getTagNo()) {
			case 0:
				baseCertificateID = new IssuerSerial((ASN1Sequence) tag
						.getObject());
				break;
			case 1:
				objectDigestInfo = new ObjectDigestInfo((ASN1Sequence) tag
						.getObject());
				break;
			}
		}
		if (seq.size() == 3) {
			for (int i = 1; i < seq.size(); i++) {
				DERTaggedObject tag = (DERTaggedObject) seq.getObjectAt(i);
				switch (tag.getTagNo()) {
				case 0:
					baseCertificateID = new IssuerSerial((ASN1Sequence) tag
							.getObject());
					break;
				case 1:
					objectDigestInfo = new ObjectDigestInfo((ASN1Sequence) tag
							.getObject());
					break;
				}
			}
		}
	}

	/**
	 * 得到颁发者
	 * @return String[]表示颁发者值
	 */
	public String[] getIssuerName() throws ACCertException {
		if (issuerName == null) {
			return null;
		}
		jitGeneralNames gn = new jitGeneralNames(issuerName);
		return gn.getNames();
	}

	/**
	 * 得到基本证书ID
	 * @return IssuerSerial表示基本证书ID
	 */
	public IssuerSerial getBaseCertificateID() throws ACCertException {
		return baseCertificateID;
	}

	/**
	 * 得到对象摘要
	 * @return ObjectDigestInfo表示对象摘要对象
	 */
	public ObjectDigestInfo getObjectDigestInfo() throws ACCertException {
		return objectDigestInfo;
	}
}
