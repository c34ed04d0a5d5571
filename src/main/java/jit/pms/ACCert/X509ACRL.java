/*
 * Parses a Base64-encoded DER certificate revocation list into its outer parts and its tbsCertList
 * fields, and returns them through getters. Each constructor decodes the Base64 input into DER
 * bytes and calls parse. Parse splits the outer three-element SEQUENCE and passes tbsCertList to
 * parseTBSCertList, which fills the version, issuer, dates, revoked list and extensions. All state
 * sits in fields set once during construction. Parse errors are printed rather than thrown, so a
 * getter that needs a missing field throws ACCertException instead.
 */
package jit.pms.ACCert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Enumeration;

import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1Set;
import jit.asn1.DERBMPString;
import jit.asn1.DERBitString;
import jit.asn1.DERGeneralizedTime;
import jit.asn1.DERIA5String;
import jit.asn1.DERInputStream;
import jit.asn1.DERInteger;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DEROutputStream;
import jit.asn1.DERPrintableString;
import jit.asn1.DERTaggedObject;
import jit.asn1.DERUTCTime;
import jit.asn1.DERUTF8String;
import jit.asn1.DERVisibleString;

public class X509ACRL{

	/**
	 * The whole outer SEQUENCE. Parse sets it back to null when the SEQUENCE does not have exactly
	 * three elements, and then getX509CRL throws.
	 */
	private ASN1Sequence mX509CRL = null;
	private ASN1Sequence mTBSCertList = null;
	private ASN1Sequence mSignatureAlgorithm = null;
	private DERBitString mSignatureValue = null;
	private ASN1Sequence mIssuer = null;
	/**
	 * Dates are kept as the strings that getTime gives, whether they were encoded as
	 * GeneralizedTime or UTCTime.
	 */
	private String mThisUpdate = null;
	private String mNextUpdate = null;
	/**
	 * Each entry is a SEQUENCE whose element 0 is the serial INTEGER and whose element 1 is the
	 * revocation time. This stays null when tbsCertList has no SEQUENCE after thisUpdate.
	 */
	private ASN1Sequence revokedCertificates = null;
	/**
	 * Null when tbsCertList does not start with an INTEGER.
	 */
	private BigInteger mVersion = null;
	/**
	 * Holds the last tagged element found after thisUpdate in tbsCertList.
	 */
	private DERTaggedObject mCRLExtensions = null;
	private String mRevokedDate = null;
	
	/**
	 * Reads the whole stream as Base64 text, closes it, and parses the decoded DER.
	 */
	protected X509ACRL(InputStream b64IStream) {
		byte[] decodeBytes = Base64Decode(b64IStream);
		parse(decodeBytes);
	}	
	
	/**
	 * Works like the stream constructor, but takes the Base64 text as bytes.
	 */
	protected X509ACRL(byte[] Base64Bytes) {
		ByteArrayInputStream bis = new ByteArrayInputStream(Base64Bytes);
		byte[] decodeBytes = Base64Decode(bis);
		parse(decodeBytes);
	}	
	
	/**
	 * Re-encodes the parsed outer SEQUENCE as DER, so the result is the decoded structure rather
	 * than the Base64 text.
	 */
	public byte[] getX509CRL() throws ACCertException {	
		if(mX509CRL == null){
			throw new ACCertException("证书格式错误",
					"jit.pms.ACCert.X509CRL.getX509CRL()","证书缺少必须项");
		}
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DEROutputStream dOut = new DEROutputStream(bOut);
		try {
			dOut.writeObject(mX509CRL);
		} catch (IOException ex) {
			throw new ACCertException("IOException",
					"jit.pms.ACCert.X509CRL.getX509CRL()","生成DER编码时错误");
		}
		return bOut.toByteArray();
	}
	
	public byte[] getSignatureValue() throws ACCertException {
		if(mSignatureValue == null){
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.X509CRL.getSignatureValue()","证书缺少必须项");
		}		
		// getBytes returns the content octets of the bit string.
		return mSignatureValue.getBytes();
	}

	/**
	 * Returns the dotted OID text of the algorithm, the same value as getSigAlgOID; no name lookup
	 * is made.
	 */
	public String getSigAlgName() throws ACCertException{
		if(mSignatureAlgorithm == null){
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.X509CRL.getSigAlgName()","证书缺少必须项");
		}
		return DERObjectIdentifier.getInstance(mSignatureAlgorithm.getObjectAt(0)).getId();
	}
	
	public String getSigAlgOID() throws ACCertException{
		if(mSignatureAlgorithm == null){
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.X509CRL.getSigAlgName()","证书缺少必须项");
		}
		return DERObjectIdentifier.getInstance(mSignatureAlgorithm.getObjectAt(0)).getId();
	}

	/**
	 * DER-encodes the second element of the AlgorithmIdentifier, which holds the algorithm
	 * parameters.
	 */
	public byte[] getSigAlgParams() throws ACCertException{
		if(mSignatureAlgorithm == null){
			throw new ACCertException("证书结构错误",
					"jit.pms.ACCert.X509CRL.getSigAlgName()","证书缺少必须项");
		}
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DEROutputStream dOut = new DEROutputStream(bOut);
		
		try {
			dOut.writeObject(mSignatureAlgorithm.getObjectAt(1));
		} catch (IOException ex) {
			throw new ACCertException("IOException",
					"jit.pms.ACCert.X509CRL.getSigAlgParams()","生成DER编码时错误");
		}
		return bOut.toByteArray();
	}

	/**
	 * These are the DER bytes of the signed part, which a verifier checks against
	 * getSignatureValue using the algorithm from getSigAlgOID.
	 */
	public byte[] getTBSCertList() throws ACCertException{	
		if(mTBSCertList == null){
			throw new ACCertException("证书格式错误",
					"jit.pms.ACCert.X509CRL.getTBSCertList()","证书缺少必须项");
		}			
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DEROutputStream dOut = new DEROutputStream(bOut);
		try {
			dOut.writeObject(mTBSCertList);
		} catch (IOException ex) {
			throw new ACCertException("IOException",
					"jit.pms.ACCert.X509CRL.getTBSCertList()","生成DER编码时错误");
		}
		return bOut.toByteArray();
	}
	
	/**
	 * Returns null for a CRL without a version INTEGER; otherwise the raw encoded value, for
	 * example 1 for a v2 CRL.
	 */
	public BigInteger getVersion() {
		return mVersion;		
	}
	
	/**
	 * Formats the issuer Name through ParseName, which keeps only the CN, O, OU, L, S and C
	 * attributes.
	 */
	public String getIssuerDN() { 
		return ParseName(mIssuer);
	}
	
	public String getThisUpdate() throws ACCertException{
		if(mThisUpdate == null){
			throw new ACCertException("证书格式错误", 
					"jit.pms.ACCert.X509ACRL.getThisUpdate()","该证书该证书缺少必须项:thisUpdate");
		}
		return mThisUpdate;
	}

	/**
	 * Returns null without throwing when no nextUpdate was parsed.
	 */
	public String getNextUpdate() throws ACCertException {
		return mNextUpdate;
	}

	/**
	 * Serials are matched by their decimal text. When a serial repeats, the last matching entry
	 * wins. Throws if the serial is absent or the CRL has no revoked list.
	 */
	public String getRevokedDate(BigInteger sn) throws ACCertException {	
		String revokedDate = null;	
		Enumeration revokedCertList = revokedCertificates == null ? null : revokedCertificates.getObjects();
		while(revokedCertList != null && revokedCertList.hasMoreElements()) {
			ASN1Sequence revokedCertStructure = (ASN1Sequence)revokedCertList.nextElement();
			DERInteger derSN = (DERInteger)revokedCertStructure.getObjectAt(0);
			// Comparing decimal strings gives the same answer as comparing values, so 255 matches
			// an INTEGER encoded as 00 FF.
			if(sn.toString().equals((derSN.getValue()).toString())) {
				// The revocation time may be either time type. Any other type throws at once, even
				// if a later entry would match.
				if(revokedCertStructure.getObjectAt(1) instanceof DERGeneralizedTime) {
					revokedDate = DERGeneralizedTime.getInstance(
							revokedCertStructure.getObjectAt(1)).getTime();
				} else if(revokedCertStructure.getObjectAt(1) instanceof DERUTCTime) {
					revokedDate = DERUTCTime.getInstance(							
							revokedCertStructure.getObjectAt(1)).getTime();
				} else {
					throw new ACCertException("证书编码错误",
							"jit.pms.ACCert.X509ACRL.getRevokedDate()","证书的签发时间编码错误");
				}
			}
		}
		// Null here means that no entry matched, and that includes the case of an absent revoked
		// list.
		if(revokedDate == null) {
			throw new ACCertException("方法调用错误!",
					"jit.pms.ACCert.X509ACRL.getRevokedDate()","该证书没在注销证书列表中");	
		} else
			return revokedDate;
	}

	/**
	 * Returns the DER of the whole revoked SEQUENCE. A CRL that omits the list throws here, while
	 * isContain returns false for it.
	 */
	public byte[] getRevokedCertificates() throws ACCertException{
		if(revokedCertificates == null){
			throw new ACCertException("证书格式错误",
					"jit.pms.ACCert.X509CRL.getRevokedCertificates()","证书缺少必须项");
		}
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DEROutputStream dOut = new DEROutputStream(bOut);
		try {
			dOut.writeObject(revokedCertificates);
		} catch (IOException ex) {
			throw new ACCertException("IOException",
					"jit.pms.ACCert.X509CRL.getRevokedCertificates()","生成DER编码时错误");
		}
		return bOut.toByteArray();
	}


	public crlExtensions getCRLExtensions() {
		return null;
	}


	public X509CRLEntryExtensions getCRLEntryExtensions(BigInteger sn) {
		return null;
	}


	/**
	 * Returns true when any entry's serial equals sn, false when the CRL has no revoked list.
	 */
	public boolean isContain(BigInteger sn) throws ACCertException {
		boolean isRevoked = false;
		if (revokedCertificates == null) {
			return false;
		}
		Enumeration revokedCertList = revokedCertificates.getObjects();		
		// Scans every entry even after a match; the result depends only on whether any entry
		// matched.
		while(revokedCertList.hasMoreElements()) {
			ASN1Sequence revokedCertStructure = (ASN1Sequence)revokedCertList.nextElement();
			DERInteger derSN = (DERInteger)revokedCertStructure.getObjectAt(0);
			if(sn.toString().equals((derSN.getValue()).toString())) {
				isRevoked = true;
			}
		}
		return isRevoked;
	}

	
	/**
	 * Expects the outer SEQUENCE of tbsCertList, signatureAlgorithm and signatureValue. Anything
	 * else is printed and leaves the fields null, so the getters throw ACCertException.
	 */
	private void parse(byte[] bytes) {
		
		// Only the first DER object in the bytes is read.
		DERInputStream dIn = new DERInputStream(new ByteArrayInputStream(bytes));
		try{
			mX509CRL = ASN1Sequence.getInstance(dIn.readObject());		
		}catch(IOException ex2) {
			System.out.println("异常原因:IOException");
			System.out.println("异常位置:jit.pms.ACCert.X509CRL.parse()");
			System.out.println("异常描述:" + ex2.toString());
		}

		// A CRL is SEQUENCE { tbsCertList, signatureAlgorithm, signatureValue }. Any other size
		// leaves every field null.
		if(mX509CRL == null || !(mX509CRL.size() == 3)) {
			System.out.println("异常原因:证书格式错误");
			System.out.println("异常位置:jit.pms.ACCert.X509CRL.parse()");
			System.out.println("异常描述:证书格式错误");
			mX509CRL = null;
			return;
		}		

		// These conversions rely on that fixed element order. After this point parseTBSCertList
		// reads only mTBSCertList.
		mTBSCertList = ASN1Sequence.getInstance(
				mX509CRL.getObjectAt(0));
		mSignatureAlgorithm = ASN1Sequence.getInstance(
				mX509CRL.getObjectAt(1));
		mSignatureValue = DERBitString.getInstance(
				mX509CRL.getObjectAt(2));//签名值


		// Errors while parsing tbsCertList are only printed. Fields set before the failing element
		// keep their values.
		try {
			parseTBSCertList();
		} catch (ACCertException ex) {
			System.out.println("异常原因:" + ex.getReason());
			System.out.println("异常位置:" + ex.getPosition());
			System.out.println("异常描述" + ex.getDescription());
		}
	}	
	
	/**
	 * Reads the decoded output in 1024-byte chunks and grows the result by copying; for example,
	 * chunks of 1024 and 300 bytes give a 1324-byte array. Returns null when nothing is decoded.
	 * On an exception it prints the trace and returns the bytes gathered so far.
	 */
	private byte[] Base64Decode(InputStream b64IStream) {
		Base64InputStream bis = new Base64InputStream(b64IStream);
		byte[] data = new byte[1024];
		byte[] bytes = null;
		try {
			int numread;
			int tempLen;
			while((numread = bis.read(data, 0, 1024))!=-1) {
				tempLen = 0;
				if(bytes != null) {
					// The old array is cloned before it is replaced, so its bytes can still be
					// copied to the front of the larger array.
					byte[] temp = bytes.clone();
					tempLen = temp.length;

					bytes = new byte[bytes.length+numread];			
					System.arraycopy(temp, 0, bytes, 0, temp.length);

				}else{ 
					bytes = new byte[numread];		
				}
				// Each new chunk is placed after the bytes already held, starting at offset
				// tempLen, which is 0 for the first chunk.
				System.arraycopy(data, 0, bytes, tempLen, numread);	
			}
			b64IStream.close();
			bis.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	/**
	 * Picks the layout from the element count and from whether element 0 is an INTEGER. With a
	 * version, the issuer is at 2 and thisUpdate at 3. Without one, element 0 is the signature
	 * AlgorithmIdentifier, the issuer is at 1 and thisUpdate at 2.
	 */
	private void parseTBSCertList() throws ACCertException {
		if(mTBSCertList == null){
			return;
		}
		// without version: issuer, thisUpdate
		if(mTBSCertList.size() == 3){
			mIssuer = ASN1Sequence.getInstance(
					mTBSCertList.getObjectAt(1));
			
			if( mTBSCertList.getObjectAt(2) instanceof DERGeneralizedTime) {
				mThisUpdate = DERGeneralizedTime.getInstance(
						mTBSCertList.getObjectAt(2)).getTime();
			} else if( mTBSCertList.getObjectAt(2) instanceof DERUTCTime) {
				mThisUpdate = DERUTCTime.getInstance(
						mTBSCertList.getObjectAt(2)).getTime();
			} else {
				throw new ACCertException("证书编码错误",
						"jit.pms.ACCert.X509ACRL.parseTBSCertList()","证书的签发时间编码错误");
			}
		}
		if(mTBSCertList.size() >= 4){
			if( mTBSCertList.getObjectAt(0) instanceof DERInteger) {
				DERInteger tVersion = (DERInteger)mTBSCertList.getObjectAt(0);
				mVersion = tVersion.getValue();
				mIssuer = ASN1Sequence.getInstance(
						mTBSCertList.getObjectAt(2));
				
				if( mTBSCertList.getObjectAt(3) instanceof DERGeneralizedTime) {
					mThisUpdate = DERGeneralizedTime.getInstance(
							mTBSCertList.getObjectAt(3)).getTime();
				} else if( mTBSCertList.getObjectAt(3) instanceof DERUTCTime) {
					mThisUpdate = DERUTCTime.getInstance(
							mTBSCertList.getObjectAt(3)).getTime();
				} else {
					throw new ACCertException("证书编码错误",
							"jit.pms.ACCert.X509ACRL.parseTBSCertList()","证书的签发时间编码错误");
				}
				
				// Trailing elements are classified by type, not by position: a SEQUENCE is the
				// revoked list, a tagged object holds the extensions, and a time is nextUpdate.
				// For example, [version, alg, issuer, thisUpdate, nextUpdate, revoked, [0]ext]
				// sets all three.
				for(int i = 4;i < mTBSCertList.size();i++) {
					if( mTBSCertList.getObjectAt(i) instanceof ASN1Sequence) {
						revokedCertificates = ASN1Sequence.getInstance(
								mTBSCertList.getObjectAt(i));
					} else if( mTBSCertList .getObjectAt(i) instanceof DERTaggedObject) {
						mCRLExtensions = (DERTaggedObject)mTBSCertList.getObjectAt(i);
					} else if( mTBSCertList.getObjectAt(i) instanceof DERGeneralizedTime) {
						mNextUpdate = DERGeneralizedTime.getInstance(
								mTBSCertList.getObjectAt(i)).getTime();
					} else if( mTBSCertList.getObjectAt(i) instanceof DERUTCTime) {
						mNextUpdate = DERUTCTime.getInstance(
								mTBSCertList.getObjectAt(i)).getTime();
					} else {
						// Any other type stops parsing here, so the elements after it are not
						// read.
						throw new ACCertException("证书编码错误",
								"jit.pms.ACCert.X509ACRL.parseTBSCertList()","证书的签发时间编码错误");
					}
				}
				
			}else{
				// Handles a CRL with no version but with a trailing part. The tail rules are the
				// same, but they start one place earlier, at index 3.
				mIssuer = ASN1Sequence.getInstance(
						mTBSCertList.getObjectAt(1));
				
				if( mTBSCertList.getObjectAt(2) instanceof DERGeneralizedTime) {
					mThisUpdate = DERGeneralizedTime.getInstance(
							mTBSCertList.getObjectAt(2)).getTime();
				} else if( mTBSCertList.getObjectAt(2) instanceof DERUTCTime) {
					mThisUpdate = DERUTCTime.getInstance(
							mTBSCertList.getObjectAt(2)).getTime();
				} else {
					throw new ACCertException("证书编码错误",
							"jit.pms.ACCert.X509ACRL.parseTBSCertList()","证书的签发时间编码错误");
				}
				
				for(int i = 3;i < mTBSCertList.size();i++) {
					if( mTBSCertList.getObjectAt(i) instanceof ASN1Sequence) {
						revokedCertificates = ASN1Sequence.getInstance(
								mTBSCertList.getObjectAt(i));
					} else if( mTBSCertList .getObjectAt(i) instanceof DERTaggedObject) {
						mCRLExtensions = (DERTaggedObject)mTBSCertList.getObjectAt(i);
					} else if( mTBSCertList.getObjectAt(i) instanceof DERGeneralizedTime) {
						mNextUpdate = DERGeneralizedTime.getInstance(
								mTBSCertList.getObjectAt(i)).getTime();
					} else if( mTBSCertList.getObjectAt(i) instanceof DERUTCTime) {
						mNextUpdate = DERUTCTime.getInstance(
								mTBSCertList.getObjectAt(i)).getTime();
					} else {
						throw new ACCertException("证书编码错误",
								"jit.pms.ACCert.X509ACRL.parseTBSCertList()","证书的签发时间编码错误");
					}
				}
				
			}
		}
	}
	
	/**
	 * Flattens each RDN SET of type-and-value pairs into [OID, text] pairs in encoded order, then
	 * maps six known OIDs to short labels. Any other OID, and any value of an unlisted string
	 * type, is dropped.
	 */
	private String ParseName(DERObject derin) {
		ASN1Sequence seq = null;
		if(!(derin instanceof DERTaggedObject))
			seq = ASN1Sequence.getInstance(derin);
		String result = "";
		
		ArrayList t_vList = new ArrayList();
		Enumeration objects = seq.getObjects();
		while (objects.hasMoreElements()) {
			ASN1Set RDNSet = (ASN1Set)objects.nextElement();
			Enumeration enumSet = RDNSet.getObjects();
			while (enumSet.hasMoreElements()) {
				ASN1Sequence t_v = (ASN1Sequence)enumSet.nextElement();
				// A new array is made for each attribute because the list stores references to it.
				String []  attType = new String [2];
				
				if (t_v.getObjectAt(1) instanceof DERPrintableString) {
					attType[0] = DERObjectIdentifier.getInstance(
							t_v.getObjectAt(0)).getId();
					attType[1] = DERPrintableString.getInstance(
							t_v.getObjectAt(1)).getString();
					t_vList.add(attType);
				}

				// Bit strings and octet strings are converted with toString, not decoded as text.
				if (t_v.getObjectAt(1) instanceof DERBitString) {
					attType[0] = DERObjectIdentifier.getInstance(
							t_v.getObjectAt(0)).getId();
					attType[1] = DERBitString.getInstance(t_v.getObjectAt(1)
							).toString();
					t_vList.add(attType);
				}

				if (t_v.getObjectAt(1) instanceof DERUTF8String) {
					attType[0] = DERObjectIdentifier.getInstance(
							t_v.getObjectAt(0)).getId();
					attType[1] = DERUTF8String.getInstance(t_v.getObjectAt(1)
							).getString();	
					t_vList.add(attType);					
				}

				if (t_v.getObjectAt(1) instanceof DERBMPString) {
					attType[0] = DERObjectIdentifier.getInstance(
							t_v.getObjectAt(0)).getId();
					attType[1] = DERBMPString.getInstance(t_v.getObjectAt(1)
							).getString();		
					t_vList.add(attType);
				}

				if (t_v.getObjectAt(1) instanceof DERIA5String) {
					attType[0] = DERObjectIdentifier.getInstance(
							t_v.getObjectAt(0)).getId();
					attType[1] = DERIA5String.getInstance(t_v.getObjectAt(1)
							).getString();	
					t_vList.add(attType);
				}

				if (t_v.getObjectAt(1) instanceof DEROctetString) {
					attType[0] = DERObjectIdentifier.getInstance(
							t_v.getObjectAt(0)).getId();
					attType[1] = DEROctetString.getInstance(t_v.getObjectAt(1)
							).toString();
					t_vList.add(attType);
				}

				if (t_v.getObjectAt(1) instanceof DERVisibleString) {
					attType[0] = DERObjectIdentifier.getInstance(
							t_v.getObjectAt(0)).getId();
					attType[1] = DERVisibleString.getInstance(t_v.getObjectAt(1)
							).getString();
					t_vList.add(attType);
				}
			}
		}
		if(t_vList.size() != 0) {
			for(int i=0;i<t_vList.size();i++) {
				String [] typeValue = (String[])t_vList.get(i);
				// The parts are joined in their encoded order, e.g. "C=CN,O=a,CN=b".
				if(typeValue[0].equals(X509AttrType.commonName)) {
					result += ",CN=" + typeValue[1];
				}
				if(typeValue[0].equals(X509AttrType.organizationName)) {
					result += ",O=" + typeValue[1];
				}
				if(typeValue[0].equals(X509AttrType.organizationalUnitName)) {
					result += ",OU=" + typeValue[1];
				}
				if(typeValue[0].equals(X509AttrType.localityName)) {
					result += ",L=" + typeValue[1];
				}
				if(typeValue[0].equals(X509AttrType.stateOrProvinceName)) {
					// The state or province is written with the label S, not ST.
					result += ",S=" + typeValue[1];
				}
				if(typeValue[0].equals(X509AttrType.countryName)) {
					result += ",C=" + typeValue[1];
				}
			}
		}

		// Removes the leading comma added before the first part. An empty result means no known
		// attribute was found, so null is returned.
		return result.length() == 0 ? null : result.substring(1);
	}
	
}
