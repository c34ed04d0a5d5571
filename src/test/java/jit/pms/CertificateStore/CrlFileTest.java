/*
 * Writes a CRL named as issued by Test CA but signed with the AA key to newca.crl, runs Test1 and
 * expects it to print nothing but the CRL's next update, as Date.toString gives it, and a newline.
 */
package jit.pms.CertificateStore;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.security.cert.X509CRL;

import jit.pms.PkiFixture;

import org.junit.Test;

public class CrlFileTest {
    @Test
    public void test1PrintsTheNextUpdateOfNewcaCrl() throws Exception {
        X509CRL crl = PkiFixture.crl("CN=Test CA,O=Test PKI,C=CN", PkiFixture.AA_KEYS.getPrivate(),
                PkiFixture.days(7));
        PkiFixture.write(new File("newca.crl"), crl.getEncoded());
        String out = PkiFixture.stdout(() -> Test1.main(new String[0]));
        assertEquals(crl.getNextUpdate() + "\n", out);
    }
}
