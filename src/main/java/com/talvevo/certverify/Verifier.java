/*
 * Runs single checks against a CRL and an issuer certificate that callers set beforehand through
 * setX509Crl and setX509Root, as CertVerifier does before each check.
 */
package com.talvevo.certverify;

import com.talvevo.exception.GACertCRLException;
import com.talvevo.exception.GACertParseException;
import com.talvevo.exception.GACertSignException;
import com.talvevo.exception.GACertTimeException;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.apache.log4j.Logger;

class Verifier {
	private X509CRL mX509CRL;

	private X509Certificate mxRootCert;

	private Logger logger = Logger.getLogger("pmsLogger");

	public Verifier() {

	}

	/**
	 * Verifies the CRL's signature with the issuer key before asking whether the certificate is
	 * revoked. Any error in either step, including unset fields, becomes GACertParseException; a
	 * revoked certificate becomes GACertCRLException.
	 */
	public void crlCheck(X509Certificate mX509Cert) throws GACertCRLException, GACertParseException {
		boolean revokeFlag = true;// 默认是注销状态
		try {
			mX509CRL.verify(mxRootCert.getPublicKey());
			revokeFlag = mX509CRL.isRevoked(mX509Cert);
		} catch (Exception ex) {
			logger.error("证书注销检测异常:" + ex.toString());
			throw new GACertParseException("证书注销检测异常");
		}
		if (revokeFlag) {
			throw new GACertCRLException("此证书已经被注销!");
		}
	}

	public void setX509Crl(X509CRL crl) {
		mX509CRL = crl;
	}

	public void setX509Root(X509Certificate root) {
		mxRootCert = root;
	}

	/**
	 * Any verification failure, including an unset issuer, becomes GACertSignException.
	 */
	public void signCheck(X509Certificate cert) throws GACertSignException {
		try {
			cert.verify(mxRootCert.getPublicKey());
		} catch (Exception ex) {
			throw new GACertSignException("证书签名错误");
		}
	}

	/**
	 * A null date means the current time. Not-yet-valid maps to GACertParseException and expired
	 * maps to GACertTimeException.
	 */
	public void timeLimitCheck(X509Certificate mX509Cert, Date xdate)
			throws GACertTimeException, GACertParseException {
		try {
			if (xdate == null) {
				mX509Cert.checkValidity();
			} else {
				mX509Cert.checkValidity(xdate);
			}
		} catch (CertificateNotYetValidException ex) {
			logger.error("证书无效：" + ex.toString());
			throw new GACertParseException("证书无效");
		} catch (CertificateExpiredException ex) {
			throw new GACertTimeException("证书已经过期");
		}
	}
}
