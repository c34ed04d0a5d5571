/*
 * Command-line check that loads an X.509 certificate from ZqTest.cer in the working directory and
 * points a jitCertVerify at an LDAP host and port, then runs its verify call; any failure is only
 * logged, never rethrown.
 */
package com.talvevo.test;

import com.talvevo.attr.jitCertVerify;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;

public class TestCertVerify {
	
	static Logger logger=Logger.getLogger("pmsLogger");	
	
	
	public static void main(String[] args){
		X509Certificate cert=null;
		try{
			InputStream is = new FileInputStream("ZqTest.cer");
		    CertificateFactory cf = CertificateFactory.getInstance("X.509");
		    cert = (X509Certificate) cf.generateCertificate(is);
		    jitCertVerify ver=new jitCertVerify();
		    // The host comes from the pki.ip system property, with a fixed fallback address.
		    ver.setParameter(System.getProperty("pki.ip", "172.16.8.147"), "389");
		    ver.verify(cert, true, true);
		}catch(Exception ex){
			logger.error(ex.getMessage());
		}
	}	
}
