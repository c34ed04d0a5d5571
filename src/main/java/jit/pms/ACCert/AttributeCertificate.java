/*
 * Reads a DER or Base64 (PEM) encoded attribute certificate and exposes its ASN.1 parts through
 * getters. A constructor decodes the input and calls parse. Parse splits the outer three-element
 * sequence into the info body, the signature algorithm and the signature value. It then picks the
 * attributes, the issuer unique ID and the extensions out of the info body. Parse failures are
 * only printed; the fields stay null and most getters then throw ACCertException. Targets, CRL
 * distribution points and the no-revocation flag are decoded on first request by
 * parseExtensionsInfo and kept in fields.
 */
package jit.pms.ACCert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1Set;
import jit.asn1.DERBitString;
import jit.asn1.DERGeneralizedTime;
import jit.asn1.DERInputStream;
import jit.asn1.DERInteger;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DEROutputStream;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;

/**
 * 属性证书语法，读取并解析属性证书。
 * 
 */
public class AttributeCertificate {
	private ASN1Sequence mCertification = null;

	/**
	 * Info body of the certificate. Parse sets it and resets it to null when it has fewer than
	 * seven elements, and every info getter checks it first.
	 */
	private ASN1Sequence mACInfo = null;

	/**
	 * The second and third elements of the outer sequence. They stay set even when mACInfo is
	 * rejected, so the signature getters can succeed while the info getters throw.
	 */
	private DERBitString mSignatureValue = null;

	private ASN1Sequence mSignatureAlgorithm = null;

	private DERInteger mSerialNumber = null;

	private DERSequence mValidityPeriod = null;

	/**
	 * Element 6 of the info body, returned by getAttributes; getRoles and getGroups re-read the
	 * same element directly instead of using this field.
	 */
	private ASN1Sequence mAttributes = null;

	/**
	 * Set when a bit string follows the attributes in the info body.
	 */
	private DERBitString mIssuerUniqueID = null;

	/**
	 * Set when a sequence follows the attributes in the info body.
	 */
	private ASN1Sequence mExtensions = null;

	/**
	 * Filled by parseExtensionsInfo. Null means either not parsed yet or not present, so a
	 * certificate without targets re-scans the extensions on every call.
	 */
	private Target[] mTargets = null;

	/**
	 * Only ever set to true, by parseExtensionsInfo when the no-revocation extension is present.
	 */
	private boolean mNoRevAvail = false;

	private CRLDistributionPoint[] mCRL = null;

	/**
	 * The type string is matched case-insensitively. DER bytes are parsed directly and PEM bytes
	 * are Base64-decoded first. Any other type leaves every field null, so most getters throw.
	 */
	protected AttributeCertificate(byte[] bytes, String type) {
		if (type.equalsIgnoreCase("DER")) {
			parse(bytes);
		}
		if (type.equalsIgnoreCase("PEM")) {
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			byte[] decodeBytes = Base64Decode(bis);
			parse(decodeBytes);
		}
	}

	/**
	 * Treats the whole stream as Base64 text; Base64Decode closes the stream when it is done.
	 */
	protected AttributeCertificate(InputStream b64IStream) {
		byte[] decodeBytes = Base64Decode(b64IStream);
		parse(decodeBytes);
	}

	private void parse(byte[] bytes) {
		parse(new ByteArrayInputStream(bytes));
	}

	/**
	 * Never throws: a read failure is printed and leaves seq null, which then falls into the
	 * format check below.
	 */
	private void parse(ByteArrayInputStream in) {
		DERInputStream dIn = new DERInputStream(in);
		ASN1Sequence seq = null;
		try {
			seq = ASN1Sequence.getInstance(dIn.readObject());
		} catch (IOException ex2) {
			System.out.println("异常原因:IOException");
			System.out
					.println("异常位置:jit.pms.AttributeCertificate.AttributeCertificate()");
			System.out.println("异常描述:" + ex2.toString());
		}
		// Only an outer sequence of exactly three elements is accepted; any other size leaves
		// mACInfo null.
		if (seq != null && seq.size() == 3) {
			mACInfo = ASN1Sequence.getInstance(seq.getObjectAt(0));
			mSignatureAlgorithm = ASN1Sequence.getInstance(seq.getObjectAt(1));
			mSignatureValue = DERBitString.getInstance(seq.getObjectAt(2));
		}

		// At least seven elements are required because the getters read fixed positions up to
		// index 6.
		if (mACInfo == null || mACInfo.size() < 7) {
			System.out.println("异常原因:证书格式错误");
			System.out
					.println("异常位置:jit.pms.AttributeCertificate.AttributeCertificate()");
			System.out.println("异常描述:证书缺少必须项");
			mACInfo = null;
			return;
		}
		mAttributes = ASN1Sequence.getInstance(mACInfo.getObjectAt(6));
		// Elements after index 6 are optional and are classified by type, not by position. The
		// loop walks backwards, so with a size of 9 it checks index 8 and then index 7. If both
		// are sequences, the one at index 7 is assigned last and wins.
		for (int option = mACInfo.size() - 7; option > 0; option--) {
			if (mACInfo.getObjectAt(6 + option) instanceof ASN1Sequence) {
				mExtensions = ASN1Sequence.getInstance(mACInfo
						.getObjectAt(6 + option));
			}
			if (mACInfo.getObjectAt(6 + option) instanceof DERBitString) {
				mIssuerUniqueID = DERBitString.getInstance(mACInfo
						.getObjectAt(6 + option));
			}
		}
	}

	/**
	 * Returns the info body re-encoded as DER bytes.
	 */
	public byte[] getACInfo() throws ACCertException {
		if (mACInfo == null) {
			throw new ACCertException("证书格式错误",
					"jit.pms.ACCert.AttributeCertificate.getACInfo()",
					"证书缺少必须项");
		}
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DEROutputStream dOut = new DEROutputStream(bOut);
		try {
			dOut.writeObject(mACInfo);
		} catch (IOException ex) {
			throw new ACCertException("IOException",
					"jit.pms.ACCert.AttributeCertificate.getACInfo()",
					"生成DER编码时错误");
		}
		return bOut.toByteArray();
	}

	/**
	 * Returns the dotted OID string from the algorithm's first element, the same value as
	 * getSigAlgOID; no mapping to a readable name is done here.
	 */
	public String getSigAlgName() throws ACCertException {
		if (mSignatureAlgorithm == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getSigAlgName()",
					"证书缺少必须项");
		}
		return DERObjectIdentifier
				.getInstance(mSignatureAlgorithm.getObjectAt(0)).getId();
	}

	public String getSigAlgOID() throws ACCertException {
		if (mSignatureAlgorithm == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getSigAlgOID()",
					"证书缺少必须项");
		}
		return DERObjectIdentifier.getInstance(mSignatureAlgorithm
				.getObjectAt(0)).getId();
	}

	/**
	 * Re-encodes the second element of the algorithm sequence as DER.
	 */
	public byte[] getSigAlgParams() throws ACCertException {
		if (mSignatureAlgorithm == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getSigAlgName()",
					"证书缺少必须项");
		}
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DEROutputStream dOut = new DEROutputStream(bOut);
		try {
			dOut.writeObject(mSignatureAlgorithm.getObjectAt(1));
		} catch (IOException ex) {
			throw new ACCertException("IOException",
					"jit.pms.ACCert.AttributeCertificate.getSigAlgParams()",
					"生成DER编码时错误");
		}
		return bOut.toByteArray();
	}

	/**
	 * Returns the content bytes of the signature bit string.
	 */
	public byte[] getSignatureValue() throws ACCertException {
		if (mSignatureValue == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getSignatureValue()",
					"证书缺少必须项");
		}
		return mSignatureValue.getBytes();
	}

	public void checkValidity() {
		// 有效期校验尚未实现
	}

	public void checkValidity(Date date) {
		// 有效期校验尚未实现
	}

	public void checkValidity(X509Certificate cert) {
		// 有效期校验尚未实现
	}

	/**
	 * The version is element 0 of the info body, narrowed with intValue, so a value beyond int
	 * range would be truncated.
	 */
	public int getVersion() throws ACCertException {
		if (mACInfo == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getVersion()",
					"证书缺少必须项");
		}
		DERInteger derVersion = DERInteger.getInstance(mACInfo.getObjectAt(0));
		if (derVersion == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getVersion()",
					"证书缺少必须项");
		}
		return derVersion.getValue().intValue();
	}

	/**
	 * The holder is element 1 and is passed to Holder as a sequence.
	 */
	public Holder getHolder() throws ACCertException {
		if (mACInfo == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getHolder()",
					"证书缺少必须项");
		}
		return new Holder(ASN1Sequence.getInstance(mACInfo
				.getObjectAt(1)));
	}

	/**
	 * Element 2 must be a tagged object; any other type makes the cast throw ClassCastException
	 * rather than ACCertException.
	 */
	public AttCertIssuer getIssuer() throws ACCertException {
		if (mACInfo == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getIssuer()",
					"证书缺少必须项");
		}
		return new AttCertIssuer((DERTaggedObject) mACInfo.getObjectAt(2));
	}

	/**
	 * The serial number is element 4; element 3 is not read by any getter here.
	 */
	public BigInteger getSerialNumber() throws ACCertException {
		if (mACInfo == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getSerialNumber()",
					"证书缺少必须项");
		}
		DERInteger serialNumber = DERInteger.getInstance(mACInfo
				.getObjectAt(4));
		if (serialNumber == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getSerialNumber()",
					"证书缺少必须项");
		}
		return serialNumber.getValue();
	}

	/**
	 * Element 5 is a sequence whose first GeneralizedTime is returned, as the time string from
	 * getTime rather than as a Date.
	 */
	public String getNotBefore() throws ACCertException {
		if (mACInfo == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getNotBefore()",
					"证书缺少必须项");
		}
		ASN1Sequence notBeforeSeq = ASN1Sequence
				.getInstance(mACInfo.getObjectAt(5));
		if (notBeforeSeq == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getNotBefore()",
					"证书缺少必须项");
		}
		DERGeneralizedTime notBefore = DERGeneralizedTime
				.getInstance(notBeforeSeq.getObjectAt(0));
		if (notBefore == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getNotBefore()",
					"证书缺少必须项");
		}
		return notBefore.getTime();
	}

	/**
	 * Reads the second GeneralizedTime of element 5. Unlike getNotBefore this uses a cast, so an
	 * element that is not a sequence throws ClassCastException.
	 */
	public String getNotAfter() throws ACCertException {
		if (mACInfo == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getNotAfter()",
					"证书缺少必须项");
		}
		ASN1Sequence notAfterSeq = (ASN1Sequence) mACInfo.getObjectAt(5);
		if (notAfterSeq == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getNotAfter()",
					"证书缺少必须项");
		}
		DERGeneralizedTime notAfter = DERGeneralizedTime
				.getInstance(notAfterSeq.getObjectAt(1));
		if (notAfter == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getNotAfter()",
					"证书缺少必须项");
		}
		return notAfter.getTime();
	}

	/**
	 * Returns the whole attributes sequence as DER, with no filtering by attribute type.
	 */
	public byte[] getAttributes() throws ACCertException {
		if (mAttributes == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getAttributes()",
					"证书缺少必须项");
		}
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DEROutputStream dOut = new DEROutputStream(bOut);
		try {
			dOut.writeObject(mAttributes);
		} catch (IOException ex) {
			throw new ACCertException("IOException",
					"jit.pms.ACCert.AttributeCertificate.getAttributes()",
					"生成DER编码时错误");
		}
		return bOut.toByteArray();
	}

	/**
	 * Each attribute is a sequence of an OID and a set of values. Every value of every attribute
	 * whose OID equals the role type becomes one X509Role, so two role attributes with two values
	 * each yield four roles. Returns null, not an empty array, when none match.
	 */
	public X509Role[] getRoles() throws ACCertException {
		if (mACInfo == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getRoles()",
					"证书缺少必须项");
		}
		ASN1Sequence attributes = ASN1Sequence
				.getInstance(mACInfo.getObjectAt(6));
		if (attributes == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getRoles()",
					"证书缺少必须项");
		}
		X509Role[] X509roles = null;
		ArrayList roleList = new ArrayList();
		Enumeration enu = attributes.getObjects();
		while (enu.hasMoreElements()) {
			ASN1Sequence attribute = ASN1Sequence.getInstance(enu
					.nextElement());
			DERObjectIdentifier oid = DERObjectIdentifier
					.getInstance(attribute.getObjectAt(0));
			if (oid.getId().equals(X509AttrType.id_at_role)) {
				Enumeration roles = ASN1Set
						.getInstance(attribute.getObjectAt(1)).getObjects();
				while (roles.hasMoreElements()) {
					X509Role X509role = new X509Role(ASN1Sequence
							.getInstance(roles.nextElement()));
					roleList.add(X509role);
				}

			}
		}
		if (roleList.size() > 0) {
			X509roles = new X509Role[roleList.size()];
			roleList.toArray(X509roles);
			return X509roles;
		}
		return null;
	}

	/**
	 * Same scan as getRoles but for the group OID. Here the set and its members are cast, so a
	 * value that is not a sequence throws ClassCastException.
	 */
	public X509Group[] getGroups() throws ACCertException {
		if (mACInfo == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getGroups()",
					"证书缺少必须项");
		}
		ASN1Sequence attributes = ASN1Sequence
				.getInstance(mACInfo.getObjectAt(6));
		if (attributes == null) {
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.AttributeCertificate.getGroups()",
					"证书缺少必须项");
		}
		X509Group[] X509groups = null;
		ArrayList groupList = new ArrayList();
		Enumeration enu = attributes.getObjects();
		while (enu.hasMoreElements()) {
			ASN1Sequence attribute = ASN1Sequence.getInstance(enu
					.nextElement());
			DERObjectIdentifier oid = DERObjectIdentifier
					.getInstance(attribute.getObjectAt(0));
			if (oid.getId().equals(X509AttrType.id_aca_group)) {
				Enumeration groups = ((ASN1Set) attribute.getObjectAt(1))
						.getObjects();
				while (groups.hasMoreElements()) {
					X509Group X509group = new X509Group((ASN1Sequence) groups
							.nextElement());
					groupList.add(X509group);
				}

			}
		}
		if (groupList.size() > 0) {
			X509groups = new X509Group[groupList.size()];
			groupList.toArray(X509groups);
			return X509groups;
		}
		return null;
	}

	/**
	 * Returns null rather than throwing when no bit string followed the attributes.
	 */
	public byte[] getIssuerUniqueID() throws ACCertException {
		if (mIssuerUniqueID == null) {
			return null;
		}
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DEROutputStream dOut = new DEROutputStream(bOut);
		try {
			dOut.writeObject(mIssuerUniqueID);
		} catch (IOException ex) {
			throw new ACCertException("IOException",
					"jit.pms.ACCert.AttributeCertificate.getExtentios()",
					"生成DER编码时错误");
		}
		return bOut.toByteArray();
	}

	/**
	 * Returns null when no extensions sequence was found.
	 */
	public byte[] getExtentios() throws ACCertException {
		if (mExtensions == null) {
			return null;
		}
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DEROutputStream dOut = new DEROutputStream(bOut);
		try {
			dOut.writeObject(mExtensions);
		} catch (IOException ex) {
			throw new ACCertException("IOException",
					"jit.pms.ACCert.AttributeCertificate.getExtentios()",
					"生成DER编码时错误");
		}
		return bOut.toByteArray();
	}

	/**
	 * A first call with null runs parseExtensionsInfo, which also fills mCRL and mNoRevAvail.
	 */
	public Target[] getTargets() throws ACCertException {
		if (mTargets == null) {
			parseExtensionsInfo();
			if (mTargets == null) {
				return null;
			}
			return mTargets;
		}
		return mTargets;
	}

	public CRLDistributionPoint[] getcRLDistributionPoints()
			throws ACCertException {
		if (mCRL == null) {
			parseExtensionsInfo();
			if (mCRL == null) {
				return null;
			}
			return mCRL;
		}
		return mCRL;
	}

	/**
	 * A true result is kept; a false result triggers a fresh scan of the extensions on each call.
	 */
	public boolean getNoRevocation() throws ACCertException {
		if (mNoRevAvail) {
			return mNoRevAvail;
		}
		parseExtensionsInfo();
		return mNoRevAvail;
	}

	/**
	 * Each extension is a sequence with the OID first and an octet string last, so taking the last
	 * element skips any optional middle element. The octets hold another DER encoding, which
	 * decodeDER turns into a sequence. A rescan replaces mTargets and mCRL only when it finds
	 * items, and never clears mNoRevAvail.
	 */
	private void parseExtensionsInfo() throws ACCertException {
		if (mExtensions == null) {
			return;
		}
		if (mExtensions != null) {
			Enumeration enu = mExtensions.getObjects();
			while (enu.hasMoreElements()) {
				ASN1Sequence extension = (ASN1Sequence) enu.nextElement();
				DERObjectIdentifier extnID = DERObjectIdentifier
						.getInstance(extension.getObjectAt(0));
				// OIDs are trimmed before they are compared with the constants.
				if (extnID.getId().trim().equals(X509AttrType.target)) {
					DEROctetString octetStr = (DEROctetString) extension
							.getObjectAt(extension.size() - 1);
					byte[] targetsBytes = octetStr.getOctets();
					ASN1Sequence targets = decodeDER(targetsBytes);
					ArrayList targetList = new ArrayList();
					Enumeration objects = targets.getObjects();
					// The decoded value is a sequence of Targets sequences whose tagged members
					// are flattened into one list. For example, two groups of two targets give
					// four Target objects.
					while (objects.hasMoreElements()) {
						ASN1Sequence TargetSeq = (ASN1Sequence) objects
								.nextElement();
						Enumeration enumTarget = TargetSeq.getObjects();
						while (enumTarget.hasMoreElements()) {
							targetList.add(new Target((DERTaggedObject) enumTarget
									.nextElement()));
						}
					}
					if (targetList.size() > 0) {
						mTargets = new Target[targetList.size()];
						targetList.toArray(mTargets);
					}
				}
				if (extnID.getId().trim().equals(X509AttrType.noRevAvail)) {
					mNoRevAvail = true;
				}
				// Each member of the decoded sequence becomes one CRLDistributionPoint, kept in
				// order.
				if (extnID.getId().trim().equals(X509AttrType.crlDistributionPoints)) {
					DEROctetString octetStr = (DEROctetString) extension
							.getObjectAt(extension.size() - 1);
					byte[] crlDistributionPointsBytes = octetStr.getOctets();
					ASN1Sequence pointSeqof = decodeDER(crlDistributionPointsBytes);
					ArrayList pointList = new ArrayList();
					Enumeration enuPoint = pointSeqof.getObjects();
					while (enuPoint.hasMoreElements()) {
						ASN1Sequence point = (ASN1Sequence) enuPoint
								.nextElement();
						CRLDistributionPoint CRLdp = new CRLDistributionPoint(
								point);
						pointList.add(CRLdp);
					}
					if (pointList.size() > 0) {
						mCRL = new CRLDistributionPoint[pointList.size()];
						pointList.toArray(mCRL);
					}
				}
			}
		}
	}

	/**
	 * Turns any read failure, or a result that is not a sequence (ClassCastException), into
	 * ACCertException.
	 */
	private ASN1Sequence decodeDER(byte[] bytes) throws ACCertException {
		DERInputStream dIn = new DERInputStream(new ByteArrayInputStream(bytes));
		ASN1Sequence seq = null;
		try {
			try {
				seq = (ASN1Sequence) dIn.readObject();
			} catch (IOException ex2) {
				throw new ACCertException("IOException",
						"jit.pms.ACCert.AttributeCertificate.decodeDER()",
						"解析扩展信息时出错");
			}
		} catch (Exception e) {
			throw new ACCertException("Exception",
					"jit.pms.ACCert.AttributeCertificate.decodeDER()",
					"解析扩展信息时出错");
		}
		return seq;
	}

	/**
	 * Reads the Base64 stream in chunks of up to 1024 bytes and grows the result by copying. For
	 * example, reads of 1024 and then 476 bytes first give a 1024-byte array. The second read
	 * gives a new 1500-byte array with the old bytes at 0 and the new ones at 1024. Returns null
	 * when nothing is read; on error the trace is printed and the bytes read so far are returned.
	 */
	private byte[] Base64Decode(InputStream b64IStream) {
		/**
		 * 读取BASE64格式的属性证书
		 */

		Base64InputStream bis = new Base64InputStream(b64IStream);
		byte[] bytes = null;
		try {
			byte[] data = new byte[1024];
			// 读入
			int numread;
			while ((numread = bis.read(data, 0, 1024)) != -1) {
				int tempLen = 0;
				if (bytes != null) {
					byte[] temp = bytes.clone();
					bytes = new byte[bytes.length + numread];
					tempLen = temp.length;
					System.arraycopy(temp, 0, bytes, 0, tempLen);
				} else {
					bytes = new byte[numread];
				}
				System.arraycopy(data, 0, bytes, tempLen, numread);
			}

			// Both the wrapper and the caller's stream are closed here, so the caller cannot reuse
			// the stream afterwards.
			b64IStream.close();
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
}
