/*
 * Manual harness that loads ZqTest.cer from the working directory and hands it to JitAcComp. It
 * sets directory hosts from the pki.ip and pmi.ip system properties, with built-in defaults,
 * enables path checking and prints the code returned by getPrivilegeList.
 */
package com.talvevo.certverify;

import com.talvevo.attr.JitAcComp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class TestCrlCheck {
    X509Certificate cert = null;

    boolean status = false;

    /**
     * Load errors are swallowed, leaving cert null for verify.
     */
    private TestCrlCheck() {
        try {
            InputStream is = new FileInputStream("ZqTest.cer");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) cf.generateCertificate(is);
        } catch (CertificateException ex) {
        } catch (FileNotFoundException ex) {
        }

    }

    public static void main(String[] args) {

        // Any exception from verify is reduced to its message on standard output.
        TestCrlCheck test = new TestCrlCheck();
        try {
            test.verify();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

    }

    public void verify() throws Exception {
        JitAcComp jit = new JitAcComp();
        jit.setPKICertificate(cert);
        jit.setParameter(System.getProperty("pki.ip", "172.16.1.121"), "389");
        jit.isCheckCertPath(true);
        String code = jit.getPrivilegeList(System.getProperty("pmi.ip", "172.16.1.245"), "389", "01003", "431002");
        System.out.println(code);
    }

}
