/*
 * Loads a certificate from a file and then sets up an LDAP store for it. The connection host comes
 * from the pki.ip system property, with port 389, a fixed base DN and a CRL filter whose holder DN
 * is the certificate's issuer. It connects and sets the filter but runs no query, and any failure
 * is printed.
 */
package jit.pms.CertificateStore;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class Test {

    public Test() {
    }

    public static void main(String args[]) {
        X509Certificate pkc = null;
        LDAPCertStore certStore = null;
        try {
            InputStream in = new FileInputStream("zq.cer");
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            pkc = (X509Certificate) factory.generateCertificate(in);
            String issuer = pkc.getIssuerDN().getName();

            LDAPCertStoreParameters csp = new LDAPCertStoreParameters();
            csp.setParameters(System.getProperty("pki.ip", "172.16.8.147"), 389);
            csp.setLDAPBaseDN("st=01,c=cn");
            X509CRLFilter acfilter = new X509CRLFilter();
            // x509Holder is the condition getRootCert uses as its search base.
            acfilter.setX509CAHolder(issuer);
            // The cast holds only because the factory returns LDAPCertStore for "LDAP".
            certStore = (LDAPCertStore) CertStoreFactory.generateCertStore("LDAP");
            certStore.setCertStoreParameters(csp);
            certStore.setFilter(acfilter);
        }

        catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
