/*
 * Tests that an attribute certificate's validity check reports time and revocation failures, both
 * in the ACCert VerifyValidity class and in the older jit.pms verifyValidity class. Each case
 * builds a certificate and an ACRL from PkiFixture, then sets a check date or an ACRL before
 * asking isValid and reading the reason string. The last test writes ac01.txt and ACRL1.txt to the
 * working directory, runs the verifyValidityTest example and checks what it prints.
 */
package jit.pms.ACCert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;

import jit.pms.PkiFixture;
import jit.pms.verifyValidity;

import org.junit.Test;

public class VerifyValidityRulesTest {
    /**
     * Parses a DER attribute certificate held by AA_DN serial 1 with one role {"0","operator"},
     * valid from days(-1) to days(30).
     */
    static AttributeCertificate ac(BigInteger serial) throws Exception {
        return CertificateFactory.generateAttributeCertificate(PkiFixture.ac(serial, PkiFixture.AA_DN,
                BigInteger.ONE, new String[] {"0", "operator"}), "der");
    }

    /**
     * The ACRL's next update is a week ahead, and each given serial is listed as revoked
     * yesterday.
     */
    static X509ACRL acrl(BigInteger... revoked) throws Exception {
        return CertificateFactory.generateX509ACRL(PkiFixture.acrl(PkiFixture.days(7), revoked));
    }

    @Test
    public void validNowInvalidOutsideItsPeriodOrWhenRevoked() throws Exception {
        VerifyValidity valid = new VerifyValidity(ac(BigInteger.valueOf(3)));
        valid.setACRL(acrl(BigInteger.valueOf(4)));
        assertTrue(valid.isValid());
        assertNull(valid.getReasonStr());

        VerifyValidity late = new VerifyValidity(ac(BigInteger.valueOf(3)));
        // days(31) falls after the certificate's end at days(30), so only the time check can fail
        // here.
        late.setDate(PkiFixture.days(31));
        assertFalse(late.isValid());
        assertEquals("时间验证无效", late.getReasonStr());

        VerifyValidity early = new VerifyValidity(ac(BigInteger.valueOf(3)));
        // days(-2) falls before the certificate's start at days(-1).
        early.setDate(PkiFixture.days(-2));
        assertFalse(early.dateVerify());

        VerifyValidity revoked = new VerifyValidity(ac(BigInteger.valueOf(4)));
        // Serial 4 is both the certificate's serial and listed in the ACRL.
        revoked.setACRL(acrl(BigInteger.valueOf(4)));
        assertFalse(revoked.isValid());
        assertEquals("证书已经被注销", revoked.getReasonStr());
    }

    @Test
    public void theOlderVerifyValidityKeepsTheSameRules() throws Exception {
        verifyValidity v = new verifyValidity(ac(BigInteger.valueOf(4)));
        v.setACRL(acrl(BigInteger.valueOf(4)));
        // Both the date and the revocation are wrong, yet isValid reports only the time reason.
        v.setDate(PkiFixture.days(31));
        assertFalse(v.isValid());
        assertEquals("时间验证无效", v.getReasonStr());
        // An explicit revocation check afterwards appends its reason, joined to the earlier one
        // with "&&".
        assertFalse(v.revocationVerify());
        assertEquals("时间验证无效&&证书已经被注销", v.getReasonStr());
    }

    @Test
    public void verifyValidityTestChecksAc01AgainstAcrl1() throws Exception {
        BigInteger serial = PkiFixture.writeAc01();
        // ACRL1.txt lists the serial that writeAc01 gave ac01.txt, so the example must report the
        // certificate as revoked.
        PkiFixture.write(new File("ACRL1.txt"), PkiFixture.acrl(PkiFixture.days(7), serial));
        String out = PkiFixture.stdout(() -> verifyValidityTest.main(new String[0]));
        assertTrue(out, out.contains("证书无效原因:证书已经被注销"));
    }
}
