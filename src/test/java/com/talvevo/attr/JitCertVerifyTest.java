/*
 * Tests jitCertVerify against the shared fixture directory. It checks how a server is chosen from
 * a comma-separated list, how the CRL and signature checks are switched per call, that each
 * issuer's CRL is refreshed on its own interval, and that setup is refused when no directory
 * answers. From the assertions, the first boolean of verify turns the CRL check on and the second
 * turns the signature check on. The revoked certificate fails only with the CRL check on, and the
 * forged one fails only with the signature check on.
 */
package com.talvevo.attr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;

import com.talvevo.GaDirectory;
import com.talvevo.exception.GACertCRLException;
import com.talvevo.exception.GACertSignException;
import com.talvevo.exception.PKILDAPException;

import jit.pms.PkiFixture;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class JitCertVerifyTest {
    @ClassRule
    public static final ExternalResource DIRECTORY = GaDirectory.rule();

    @Test
    public void checksCrlAndChainOnTheFastestServer() throws Exception {
        jitCertVerify ver = new jitCertVerify();
        // the first address has no directory: the one that answers is taken
        ver.setParameter("127.0.0.1,127.0.0.1", "1," + GaDirectory.port());
        ver.verify(GaDirectory.leader, true, true);
        try {
            ver.verify(GaDirectory.revoked, true, true);
            fail("revoked");
        } catch (GACertCRLException e) {
            assertEquals("此证书已经被注销!", e.getMessage());
        }
        // With the signature check off, the forged certificate passes.
        ver.verify(GaDirectory.forged, true, false);
        try {
            ver.verify(GaDirectory.forged, false, true);
            fail("forged");
        } catch (GACertSignException e) {
            assertEquals("证书签名错误", e.getMessage());
        }
    }

    @Test
    public void eachIssuersCrlIsRefreshedOnItsOwnInterval() throws Exception {
        // Builds a second, self-signed CA and a user certificate with serial 2 issued by it, then
        // publishes the CA and its first CRL in the directory. The user certificate reuses the
        // leader's public key, so only the issuer differs.
        KeyPair keys = PkiFixture.keys();
        String other = "CN=Other CA,O=Test PKI,C=CN";
        X509Certificate ca = PkiFixture.cert(other, keys.getPublic(), other, keys.getPrivate(), BigInteger.ONE,
                PkiFixture.days(-1), PkiFixture.days(30));
        X509Certificate user = PkiFixture.cert("CN=user,O=Test,C=CN", GaDirectory.leader.getPublicKey(), other,
                keys.getPrivate(), BigInteger.TWO, PkiFixture.days(-1), PkiFixture.days(30));
        GaDirectory.server.add("dn: cn=Other CA,o=Test PKI,c=cn", "objectClass: pkica",
                "cACertificate;binary:: " + Base64.getEncoder().encodeToString(ca.getEncoded()));
        String crlDn = "cn=CRL,cn=Other CA,o=Test PKI,c=cn";
        GaDirectory.server.add("dn: " + crlDn, "objectClass: cRLDistributionPoint", "certificateRevocationList;binary:: "
                + Base64.getEncoder().encodeToString(PkiFixture.crl(other, keys.getPrivate(), PkiFixture.days(7)).getEncoded()));
        jitCertVerify ver = new jitCertVerify();
        ver.setParameter("127.0.0.1", GaDirectory.port());
        // The interval is set through a throwaway JitAcComp yet must apply to the separate
        // jitCertVerify instance, so the setting is shared rather than held per instance. The
        // sleep of 1000 ms is longer than the 500 ms interval.
        new JitAcComp().setDownLoadInterval(500);
        try {
            // These first calls download both issuers' CRLs, and the user passes because the first
            // CRL does not list serial 2.
            ver.verify(user, true, false);
            ver.verify(GaDirectory.leader, true, false);
            Thread.sleep(1000);
            // The replacement CRL lists serial 2, which is the user certificate's serial.
            GaDirectory.server.modify("dn: " + crlDn, "changetype: modify", "replace: certificateRevocationList;binary",
                    "certificateRevocationList;binary:: " + Base64.getEncoder().encodeToString(
                            PkiFixture.crl(other, keys.getPrivate(), PkiFixture.days(7), BigInteger.TWO).getEncoded()));
            // the sub CA's CRL is refreshed first; the other CA's is due all the same
            ver.verify(GaDirectory.leader, true, false);
            // Verifying the leader first refreshes the sub CA's CRL. The user must still be
            // refused, which shows the other CA's CRL is downloaded on its own timer and not
            // skipped by a single shared refresh time.
            ver.verify(user, true, false);
            fail("revoked since the last download");
        } catch (GACertCRLException e) {
            assertEquals("此证书已经被注销!", e.getMessage());
        } finally {
            // Resetting the interval to 0 keeps the shared setting from reaching other tests.
            new JitAcComp().setDownLoadInterval(0);
        }
    }

    @Test
    public void noDirectoryAnsweringIsRefused() throws Exception {
        try {
            // The connection is tried inside setParameter, so the failure shows up there before
            // any verify call.
            new jitCertVerify().setParameter("127.0.0.1", "1");
            fail("nothing listens on port 1");
        } catch (PKILDAPException e) {
            assertEquals("无法连接PKI的LDAP服务器", e.getMessage());
        }
    }
}
