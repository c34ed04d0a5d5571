/*
 * Builds conditions for attribute certificate searches in LDAPCertStore.getCertificates. Each
 * setter rejects null or empty input and stores one key. Every condition becomes one term of an OR
 * filter, so an entry matching any one of them is returned.
 */
package jit.pms.CertificateStore;

import java.security.cert.X509Certificate;

public class X509ACFilter extends CommonFilter {

    public X509ACFilter() {
    }

    public String getType() {
        return this.getClass().getName();
    }

    /**
     * Stored as the certificate object itself; getCertificates matches its subject DN against the
     * holder DN attribute.
     */
    public void setX509PKCertificate(X509Certificate PKCertificate) throws CertStoreException {
        if (PKCertificate == null) {
            throw new CertStoreException("IllegalArgumentException", "jit.pms.CertificateStore.X509ACFilter.setCondition()", "设置查询条件时参数不能为空");
        } else {
            this.setCondition("x509Certificate", PKCertificate);
        }
    }


    public void setX509ACIssuer(String IssuerDN) throws CertStoreException {
        if (IssuerDN == null || IssuerDN.equals("")) {
            throw new CertStoreException("IllegalArgumentException", "jit.pms.CertificateStore.X509ACFilter.setCondition()", "设置查询条件时参数不能为空");
        } else {
            // The key doubles as the LDAP attribute name of the search term.
            this.setCondition("x509issuer", IssuerDN);
        }
    }


    public void setX509ACserialNumber(String SerialNumber) throws CertStoreException {
        if (SerialNumber == null || SerialNumber.equals("")) {
            throw new CertStoreException("IllegalArgumentException", "jit.pms.CertificateStore.X509ACFilter.setCondition()", "设置查询条件时参数不能为空");
        } else {
            // Comma-separated values are split into separate terms, so "12, 34" yields
            // (x509serialNumber=12)(x509serialNumber=34).
            this.setCondition("x509serialNumber", SerialNumber);
        }
    }


    public void setX509acTargetGroupDN(String TargetDN) throws CertStoreException {
        if (TargetDN == null || TargetDN.equals("")) {
            throw new CertStoreException("IllegalArgumentException", "jit.pms.CertificateStore.X509ACFilter.setCondition()", "设置查询条件时参数不能为空");
        } else {
            // A repeated call replaces the earlier target group DN.
            this.setCondition("x509acTargetGroupDN", TargetDN);
        }
    }

}
