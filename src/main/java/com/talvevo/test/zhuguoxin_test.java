/*
 * Command-line run that parses kjbj.cer and configures a JitAcComp with a PKI LDAP host,
 * certificate path and CRL checks, base DN c=cn and the certificate. It then requests a privilege
 * list from a PMI host and prints it only when the result is non-null.
 */
package com.talvevo.test;

import com.talvevo.attr.JitAcComp;

import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class zhuguoxin_test {
	public static void main(String[] args) throws Exception {
		
		FileInputStream fin = new FileInputStream("kjbj.cer");
		CertificateFactory cf = CertificateFactory.getInstance("x509");
		X509Certificate cert = (X509Certificate) cf.generateCertificate(fin);
		
		JitAcComp jitcom = new JitAcComp();
		jitcom.setParameter(System.getProperty("pki.ip", "172.16.1.121"), "389");
		jitcom.isCheckCertPath(true);
		jitcom.isCheckCRL(true);
		jitcom.setBaseDN("c=cn");
		jitcom.setPKICertificate(cert);
		
		String role=jitcom.getPrivilegeList(System.getProperty("pmi.ip", "172.16.8.17"), "389", "23001", "110000");
		if(role!=null)
		System.out.println("role:--" + role);
		
	}
}
