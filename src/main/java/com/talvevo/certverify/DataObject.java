/*
 * Serializable cache entry for one DN, stored in the map that CertUpdate and ImportRoot write to
 * myDTO. It holds the holder DN, its certificate, its issuer DN and raw CRL bytes, plus a flag
 * that CertUpdate sets once a CRL has been stored.
 */
package com.talvevo.certverify;

import java.io.Serializable;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

public class DataObject implements Serializable {
	private X509Certificate cert;

	private byte[] crlByte;

	private X509CRL crl;

	private String issuer;

	private String holder;

	private String crlString;

	/**
	 * Read through getCheckCRL; CertVerifier runs CRL checks for this issuer only when it is true.
	 */
	private boolean status = false;

	public DataObject() {
	}

	public X509Certificate getCert() {
		return cert;
	}

	public boolean getCheckCRL() {
		return status;
	}

	public X509CRL getCrl() {
		return crl;
	}

	public byte[] getCrlByte() {
		return crlByte;
	}

	public String getHolder() {
		return holder;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setCert(X509Certificate cert) {
		this.cert = cert;
	}

	public void setCheckCRL(boolean check) {
		this.status = check;
	}

	public void setCrl(X509CRL crl) {
		this.crl = crl;
	}

	public void setCrlByte(byte[] crlByte) {
		this.crlByte = crlByte;
	}

	public void setHolder(String holder) {
		this.holder = holder;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
}
