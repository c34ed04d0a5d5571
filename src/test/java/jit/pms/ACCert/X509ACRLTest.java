/*
 * Tests that X509ACRL reads the fields of a CRL given as Base64 text, through both the byte-array
 * and the stream factory methods. Expected values come from the same CRL parsed by the JDK, with
 * times turned into UTCTime strings by utc. Further cases run the testACRLParser example against
 * ACRL2.txt and check a CRL with neither a next update nor entries.
 */
package jit.pms.ACCert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.TimeZone;

import jit.pms.PkiFixture;

import org.junit.Test;

public class X509ACRLTest {
    /**
     * The serial written as revoked into ACRL2.txt for the parser example.
     */
    static final BigInteger EXAMPLE_SERIAL = new BigInteger("327658885698668457995180413406304968251");

    /**
     * X509ACRL returns times as UTCTime text, so JDK dates are formatted the same way, in UTC,
     * before comparing.
     */
    static String utc(java.util.Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    @Test
    public void readsTheAcrlFromBase64Text() throws Exception {
        // The issuer is given C first; X500Principal reads it in RFC 2253 order, so getIssuerDN
        // reports it CN first.
        X509CRL crl = PkiFixture.crl("C=CN,O=Test PMI,CN=Test AA", PkiFixture.AA_KEYS.getPrivate(),
                PkiFixture.days(7), BigInteger.valueOf(5), BigInteger.valueOf(9));
        // MIME Base64 inserts line breaks, so the parser must accept wrapped text.
        byte[] text = Base64.getMimeEncoder().encode(crl.getEncoded());
        for (X509ACRL acrl : new X509ACRL[] {CertificateFactory.generateX509ACRL(text),
                CertificateFactory.generateX509ACRL(new ByteArrayInputStream(text))}) {
            // A v2 CRL encodes its version field as 1.
            assertEquals(BigInteger.ONE, acrl.getVersion());
            // The OID of the SHA256withECDSA signature that PkiFixture signs with.
            assertEquals("1.2.840.10045.4.3.2", acrl.getSigAlgOID());
            assertEquals("CN=Test AA,O=Test PMI,C=CN", acrl.getIssuerDN());
            assertEquals(utc(crl.getThisUpdate()), acrl.getThisUpdate());
            assertEquals(utc(crl.getNextUpdate()), acrl.getNextUpdate());
            assertTrue(acrl.isContain(BigInteger.valueOf(9)));
            assertEquals(utc(crl.getRevokedCertificate(BigInteger.valueOf(9)).getRevocationDate()),
                    acrl.getRevokedDate(BigInteger.valueOf(9)));
            assertFalse(acrl.isContain(BigInteger.valueOf(6)));
            // Asking for the date of a serial that is not listed throws ACCertException rather
            // than returning null.
            try {
                acrl.getRevokedDate(BigInteger.valueOf(6));
                fail("serial 6 is not revoked");
            } catch (ACCertException e) {
                assertEquals("该证书没在注销证书列表中", e.getDescription());
            }
            // Only the lengths of the to-be-signed bytes are compared, not their content.
            assertEquals(crl.getTBSCertList().length, acrl.getTBSCertList().length);
        }
    }

    @Test
    public void testACRLParserPrintsAcrl2() throws Exception {
        PkiFixture.writeAc01();
        // ACRL2.txt lists EXAMPLE_SERIAL as revoked, and the printed output must include the
        // issuer DN, the in-list message and a revocation time.
        PkiFixture.write(new File("ACRL2.txt"), PkiFixture.acrl(PkiFixture.days(7), EXAMPLE_SERIAL));
        String out = PkiFixture.stdout(() -> testACRLParser.main(new String[0]));
        assertTrue(out, out.contains("签发者DN:CN=Test AA,O=Test PMI,C=CN"));
        assertTrue(out, out.contains("该证书在注销列表中"));
        assertTrue(out, out.contains("注销时间:"));
    }

    @Test
    public void acrlWithoutNextUpdateOrEntriesHasNoneOfThem() throws Exception {
        // the issuer encoded country first
        org.bouncycastle.cert.X509v2CRLBuilder b = new org.bouncycastle.cert.X509v2CRLBuilder(
                new org.bouncycastle.asn1.x500.X500Name("C=CN,O=Test PMI,CN=Test AA"), PkiFixture.days(0));
        // No next update and no entries are set before signing.
        byte[] der = b.build(new org.bouncycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withECDSA")
                .build(PkiFixture.AA_KEYS.getPrivate())).getEncoded();
        X509ACRL acrl = CertificateFactory.generateX509ACRL(Base64.getEncoder().encode(der));
        // An absent next update comes back as null.
        assertNull(acrl.getNextUpdate());
        assertEquals("C=CN,O=Test PMI,CN=Test AA", acrl.getIssuerDN());
        // isContain answers false on an empty list, while getRevokedCertificates throws because
        // the entries are missing.
        assertFalse(acrl.isContain(BigInteger.ONE));
        try {
            acrl.getRevokedCertificates();
            fail("no entries");
        } catch (ACCertException e) {
            assertEquals("证书缺少必须项", e.getDescription());
        }
    }
}
