package jit.pms.ACCert;

import jit.asn1.ASN1Sequence;
import jit.asn1.DERTaggedObject;

/**
 * <p>
 * TargetCert数据结构 
 * TargetCert ::= SEQUENCE{
targetCertificate	IssuerSerial	,
targetName[0]		JITGeneralName	OPTIONAL,
certDigestInfo		ObjectDigestInfo	OPTIONAL
}
 */
public class TargetCert {
	private ASN1Sequence seq = null;
	private DERTaggedObject targetName = null;
	private ObjectDigestInfo certDigestInfo = null;

	/**
	 * Nothing is parsed here. Each getter reads the sequence lazily, so format errors surface on
	 * first access.
	 */
	protected TargetCert(ASN1Sequence seq) {
		this.seq = seq;
	}
	/**
	 * 返回证书的签发者, 这是一个强制性成员
	 *@return IssuerSerial	
	 *@throws ACCertException 证书必须要有
	 *@see IssuerSerial
	 */
	public IssuerSerial getIssuerSerial() throws ACCertException {
		// Element 0 is the mandatory IssuerSerial, so an empty sequence is rejected.
		if (seq.size() < 1) {
			throw new ACCertException("证书格式错误",
					"jit.pms.ACCert.TargetCert.getIssuerSerial()", "证书缺少必须项");
		}
		IssuerSerial targetCertificate = new IssuerSerial(
				(ASN1Sequence) seq.getObjectAt(0));
		return targetCertificate;
	}
	/**
	 * 返回JITGeneralName的字符串描述
	 * @return JITGeneralName在转化为String后的结果
	 * @throws ACCertException
 * <p>GeneralName ::= CHOICE {
otherName					[0] AnotherName,
dNSName						[1] IA5String,
derectoryName				[4] Name,
ediPartyName				[5] EDIPartyName,
uniformResourceIdentifier	[6] IA5String,
iPAddress					[7] OCTET STRING,
}
 *@see jitGeneralName
	 */
	public String gettargetName() throws ACCertException {
		String result = null;
		// targetName stays null after parsing when no tagged element follows the IssuerSerial, and
		// then null is returned.
		if (targetName == null) {
			parseTargetCert();
			if (targetName == null) {
				return null;
			} else {
				jitGeneralName gn = new jitGeneralName(targetName);
				result = gn.getName();
			}
		} else {
			jitGeneralName gn = new jitGeneralName(targetName);
			result = gn.getName();
		}
		return result;
	}
	/**
	 * 返回ObjectDigestInfo对象. 这是一个可选的项, 如果证书中没有包含这个域, 则返回null
	 * @return ObjectDigestInfo
	 * @throws ACCertException
	 * @see ObjectDigestInfo
	 */
	public ObjectDigestInfo getCertDigestInfo() throws ACCertException {
		if (certDigestInfo == null) {
			parseTargetCert();
			if (certDigestInfo == null) {
				return null;
			} else {
				return certDigestInfo;
			}
		} else {
			return certDigestInfo;
		}
	}
	/**
	 * <p>
	 * 解析targetCertificate之后的可选项
	 * @throws ACCertException 缺少必须项时抛出
	 */
	
	private void parseTargetCert() throws ACCertException {
		if (seq.size() < 1) {
			throw new ACCertException("证书格式错误",
					"jit.pms.ACCert.TargetCert.getIssuerSerial()", "证书缺少必须项");
		}
		// Elements after index 0 are optional. For a sequence of size 3, extnNum is 2 and indices
		// 1 and 2 are examined.
		int extnNum = seq.size() - 1;
		for (int i = 0; i < (extnNum); i++) {
			// Optional fields are told apart by type, not position: a tagged element becomes
			// targetName and an untagged sequence becomes certDigestInfo. If several of one kind
			// appear, the last one wins.
			if (seq.getObjectAt(i + 1) instanceof DERTaggedObject) {
				targetName = (DERTaggedObject) seq.getObjectAt(i + 1);
			}
			if (seq.getObjectAt(i + 1) instanceof ASN1Sequence) {
				certDigestInfo = new ObjectDigestInfo(ASN1Sequence
						.getInstance(seq.getObjectAt(i + 1)));
			}
		}
	}
}
