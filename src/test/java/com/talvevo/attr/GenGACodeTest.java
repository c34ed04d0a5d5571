/*
 * Tests GenGACode on certificates built by PkiFixture. Each case sets the certificate, application
 * code and local code, then runs parserDN. The tests check the derived user type codes, the
 * subject parts pulled out, the reordering of a misordered DN, and the exceptions raised when an
 * extension or the application code is missing.
 */
package com.talvevo.attr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import com.talvevo.exception.GACertParseException;

import jit.pms.PkiFixture;

import org.junit.Test;

public class GenGACodeTest {
    /** A certificate with the GA subject layout; ga are the values of extensions .0.1 to .0.4. */
    static X509Certificate gaCert(String subject, String... ga) throws Exception {
        // Every certificate gets serial 42, and the ga values go into the four extensions.
        return PkiFixture.userCert(subject, BigInteger.valueOf(42), ga);
    }

    /**
     * Keeps the order every test uses: certificate and both codes set first, then parserDN.
     */
    static GenGACode parse(X509Certificate cert, String appCode, String localCode) throws Exception {
        GenGACode gen = new GenGACode();
        gen.setx509(cert);
        gen.setAppCode(appCode);
        gen.setLocalCode(localCode);
        gen.parserDN();
        return gen;
    }

    @Test
    public void derivesTheUserTypeCodeFromSubjectAndExtensions() throws Exception {
        X509Certificate cert = gaCert("CN=zqtest 233333333333222222,OU=00,OU=07,O=01,L=00,L=00,ST=11,C=CN",
                "01", "02", "23", "0001");
        GenGACode gen = parse(cert, "23001", "110000");
        // Here the common code equals the full code with its last four digits replaced by zeros.
        assertEquals("21222300", gen.getUsertypeCode());
        assertEquals("21220000", gen.getCommonUserTypeCode());
        assertEquals("11", gen.getgaxS());
        assertEquals("00", gen.getgaxLCity());
        assertEquals("00", gen.getgaxLCounty());
        // In the subject text, O gives OU78, the OU written second gives OU9a and the one written
        // first gives OUbc.
        assertEquals("01", gen.getgaxOU78());
        assertEquals("07", gen.getgaxOU9a());
        assertEquals("00", gen.getgaxOUbc());
        assertEquals("01", gen.getkz1());
        assertEquals("02", gen.getkz2());
        assertEquals("23", gen.getkz3());
        assertEquals("0001", gen.getkz4());
        assertEquals(cert.getSubjectDN().toString(), gen.getSubjectDN());
    }

    @Test
    public void branchesFollowProvinceCityAndPoliceType() throws Exception {
        // Rows vary the province, OU, O and L values, the police type extension, the post
        // extension and the local code. The expected codes are pinned values; rows one and five
        // differ in OU, O and police type yet expect the same code.
        String[][] cases = {
            // subject, police type, post, local code, expected code
            {"CN=a,OU=00,OU=00,O=00,L=00,L=00,ST=01,C=CN", "23", "0003", "010000", "11330000"},
            {"CN=a,OU=01,OU=02,O=05,L=03,L=04,ST=12,C=CN", "23", "0002", "110000", "32230000"},
            {"CN=a,OU=01,OU=02,O=05,L=03,L=04,ST=11,C=CN", "30", "0003", "110400", "22330000"},
            {"CN=a,OU=01,OU=02,O=05,L=03,L=04,ST=11,C=CN", "99", "0001", "110400", "22410000"},
            {"CN=a,OU=05,OU=00,O=05,L=00,L=00,ST=01,C=CN", "30", "0003", "010000", "11330000"},
            {"CN=a,OU=01,OU=02,O=05,L=03,L=04,ST=11,C=CN", "23", "0003", "110500", "23230000"},
        };
        for (String[] c : cases) {
            GenGACode gen = parse(gaCert(c[0], "01", "02", c[1], c[2]), "23001", c[3]);
            // The subject is the assertion message, so a failure names its row.
            assertEquals(c[0], c[4], gen.getCommonUserTypeCode());
        }
    }

    @Test
    public void aWronglyOrderedDnFromNovember2004IsParsedAsReordered() throws Exception {
        KeyPair keys = PkiFixture.keys();
        // The certificate's start date is what the test name ties to the reordering. Issuer and
        // signer differ from the other fixtures: the subject key signs its own certificate under
        // the test CA name.
        Date from = new GregorianCalendar(2004, Calendar.NOVEMBER, 15).getTime();
        X509Certificate cert = PkiFixture.cert("CN=a,OU=02,OU=01,O=05,L=04,L=03,ST=11,C=CN", keys.getPublic(),
                "CN=Test CA,O=Test PKI,C=CN", keys.getPrivate(), BigInteger.ONE, from, PkiFixture.days(30),
                "01", "02", "23", "0003");
        GenGACode gen = parse(cert, "23001", "110000");
        // The parsed subject swaps each OU pair and L pair back and uses ", " separators.
        // Afterwards the second L, 04, is the city and the first, 03, the county.
        assertEquals("CN=a, OU=01, OU=02, O=05, L=03, L=04, ST=11, C=CN", gen.getSubjectDN());
        assertEquals("04", gen.getgaxLCity());
        assertEquals("03", gen.getgaxLCounty());
        assertEquals("02", gen.getgaxOU9a());
        assertEquals("01", gen.getgaxOUbc());
    }

    @Test
    public void aCertificateWithoutPoliceTypeOrAppCodeIsRefused() throws Exception {
        String subject = "CN=a,OU=00,OU=00,O=01,L=00,L=00,ST=11,C=CN";
        try {
            // Passing null for the police type leaves extension .0.3 out. The test pins the exact
            // message, which names the OU length.
            parse(gaCert(subject, "01", "02", null, "0001"), "23001", "110000");
            fail("extension .0.3 is missing");
        } catch (GACertParseException e) {
            assertEquals("证书解析后发生异常:证书不符合公安标准:OU应为12位！", e.getMessage());
        }
        // An empty application code does not fail parsing. The exception appears only when
        // getUsertypeCode is called.
        GenGACode gen = parse(gaCert(subject, "01", "02", "23", "0001"), "", "110000");
        try {
            gen.getUsertypeCode();
            fail("no application code");
        } catch (GACertParseException e) {
            assertEquals("无法解析出用户类型码", e.getMessage());
        }
    }
}
