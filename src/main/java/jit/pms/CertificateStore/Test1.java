/*
 * Parses a CRL from a file with a standard X.509 CertificateFactory and prints its next-update
 * time, which is null when the CRL omits that field.
 */
package jit.pms.CertificateStore;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

public class Test1 {
    public Test1() {
    }

    public   static void main(String args[]) throws Exception {
        InputStream   is = new FileInputStream("newca.crl");
        CertificateFactory cf = CertificateFactory.getInstance("X509");
        X509CRL cer = (X509CRL) cf.generateCRL(is);
        is.close();
        System.out.println(cer.getNextUpdate());

    }
}
