/*
 * Command-line timing run that parses ZhuXiaoZqTest.cer and logs the parse time in milliseconds.
 * It then configures a JitAcComp with the certificate, the PKI LDAP address, and CRL and path
 * checks. Finally it asks for a privilege list from a PMI host and logs the returned string.
 */
package com.talvevo.test;

import com.talvevo.attr.JitAcComp;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;

public class TestMiddleObject{
	static Logger logger=Logger.getLogger("pmsLogger");
	public static void main(String[] args) throws Exception{
		JitAcComp jit=new JitAcComp();
		long start=System.currentTimeMillis();
		InputStream is = new FileInputStream("ZhuXiaoZqTest.cer");
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509Certificate cert = (X509Certificate) cf.generateCertificate(is);
		logger.debug("解析公钥证书: "+(System.currentTimeMillis()-start)+" 毫秒");
		jit.setPKICertificate(cert);
		jit.setParameter(System.getProperty("pki.ip", "172.16.8.147"),"389");
		jit.isCheckCRL(true);
		jit.isCheckCertPath(true);
		// The PMI host comes from the pmi.ip system property, with a fixed fallback address.
		String code=jit.getPrivilegeList(System.getProperty("pmi.ip", "172.16.1.245"), "389", "01003", "431002");
		logger.info(code);
	}
}
