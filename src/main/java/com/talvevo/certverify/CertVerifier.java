/*
 * Validates a certificate by walking its issuer chain upward through the CertUpdate cache until it
 * reaches a self-issued certificate. On each pass it makes sure the current issuer's certificate
 * is cached. Depending on verifyFlag, it then checks the current certificate against that issuer's
 * CRL ("crl") or checks its signature and validity ("path"), and moves up to the issuer.
 * setParameter should supply basedn before check runs.
 */
package com.talvevo.certverify;

import com.talvevo.exception.GACertCRLException;
import com.talvevo.exception.GACertParseException;
import com.talvevo.exception.GACertSignException;
import com.talvevo.exception.GACertTimeException;
import com.talvevo.exception.GAIOException;
import com.talvevo.exception.PKILDAPException;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

public class CertVerifier implements ICertVerifier {
	private String ip;

	private String port;

	private String basedn;

	private static Logger logger = Logger.getLogger("pmsLogger");

	private X509CRL crl;

	private X509Certificate cert1;

	private static String threadStartFlag = "start";

	public CertVerifier() {
	}

	/**
	 * verifyFlag must be non-null. Any value other than "crl" or "path" still downloads each
	 * issuer and checks the top root.
	 */
	public void check(X509Certificate cert, String verifyFlag) throws GACertCRLException, GACertSignException,
			GACertTimeException, PKILDAPException, GACertParseException, GAIOException {
		Verifier verify = new Verifier();
		X509Certificate tempCert = cert;
		boolean isdownloadCrl = false;// 是否需要下载CRL列表

		while (true) {
			if (tempCert.getIssuerDN().getName() == cert.getIssuerDN().getName()) {
				// 只有在第一次循环才可能需要更新CRL
				isdownloadCrl = true;
			} else {
				isdownloadCrl = false;
			}
			String CertIssuerDN = tempCert.getIssuerDN().getName();
			String CertHolderDN = tempCert.getSubjectDN().getName();
			CertUpdate.getInstance().download(ip, port, basedn, CertIssuerDN, isdownloadCrl);
			Map map = CertUpdate.getMap();

			// 到了最高级根证书,只需作签名及有效期判断
			if (CertIssuerDN.equals(CertHolderDN)) {
				verify.setX509Root(((DataObject) map.get(CertIssuerDN)).getCert());
				verify.signCheck(((DataObject) map.get(CertIssuerDN)).getCert());
				verify.timeLimitCheck(((DataObject) map.get(CertIssuerDN)).getCert(), new Date());
				break;
			}
			// 路径验证
			boolean verifyCRLFlag = ((DataObject) map.get(CertIssuerDN)).getCheckCRL();
			// A CRL check happens only where a CRL has been stored for this issuer. Only the first
			// pass requests a download, so higher levels rely on flags already in the cache.
			if (verifyFlag.equals("crl") && verifyCRLFlag) {
				crl = (X509CRL) CertUpdate.getCRLMap().get(CertIssuerDN);
				verify.setX509Crl(crl);
				verify.setX509Root(((DataObject) map.get(CertIssuerDN)).getCert());
				long start = System.currentTimeMillis();
				verify.crlCheck(tempCert);
				logger.debug("做CRL证书验证: " + (System.currentTimeMillis() - start) + " 毫秒");
			}
			if (verifyFlag.equals("path")) {
				verify.setX509Root(((DataObject) map.get(CertIssuerDN)).getCert());
				long start = System.currentTimeMillis();
				verify.signCheck(tempCert);
				verify.timeLimitCheck(tempCert, new Date());
				logger.debug("做根证书链验证: " + (System.currentTimeMillis() - start) + " 毫秒");
			}
			// 上级证书
			tempCert = ((DataObject) map.get(CertIssuerDN)).getCert();
		}
	}

	public void setParameter(String ip, String port, String basedn) {
		this.ip = ip;
		this.port = port;
		this.basedn = basedn;
	}
}
