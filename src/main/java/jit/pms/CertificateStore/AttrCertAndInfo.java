/*
 * Pairs the raw bytes of an attribute certificate with a text string, which LDAPCertStore fills
 * with the holder's serial number.
 */
package jit.pms.CertificateStore;

public class AttrCertAndInfo {
    private String Info = null;

    private byte[] attCert = null;

    public void setInfo(String info) {
        this.Info = info;
    }

    public void setCert(byte[] cert) {
        this.attCert = cert;
    }

    public String getInfo() {
        return Info;
    }

    public byte[] getCert() {
        return attCert;
    }
}
