/*
 * Runs jitCertVerify when no directory address has been set. The root certificate has to come from
 * a CA.cer file in the JRE home, and the issuing CA has to be downloaded. The test expects a
 * missing file to be refused with a GAIOException on every call, not only the first. With the file
 * present, it expects a PKILDAPException because the secondary root cannot be downloaded. Whatever
 * the test changes in the JRE home is restored in finally.
 */
package com.talvevo.attr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import com.talvevo.exception.GAIOException;
import com.talvevo.exception.PKILDAPException;

import jit.pms.DirectoryFixture;
import jit.pms.PkiFixture;

import org.junit.Test;

/** The certificate checks before any directory is set: a JVM of its own, with no cache started yet. */
public class JitCertVerifyWithoutDirectoryTest {
    @Test
    public void aCacheThatFailedToStartAndARootThatCannotBeDownloadedAreRefused() throws Exception {
        KeyPair keys = PkiFixture.keys();
        // The certificate names CN=Other CA as its issuer and is signed with its own key, so
        // verification has to look beyond the local root file.
        X509Certificate cert = PkiFixture.cert("CN=user,O=Test,C=CN", keys.getPublic(), "CN=Other CA,O=Test PKI,C=CN",
                keys.getPrivate(), BigInteger.ONE, PkiFixture.days(-1), PkiFixture.days(30));
        try {
            DirectoryFixture.jreFile("myDTO");
            // no CA.cer in the JRE home: each try fails, not only the first
            DirectoryFixture.jreFile("CA.cer");
            // Two passes show that a failed first start is not remembered as a working cache.
            for (int i = 0; i < 2; i++) {
                try {
                    new jitCertVerify().verify(cert, true, false);
                    fail("no root certificate");
                } catch (GAIOException e) {
                    // expected
                }
            }
            // CA.cer now holds a Test CA certificate, so the root loads and verification moves on
            // to fetching the issuer, which fails because no directory is set.
            PkiFixture.write(DirectoryFixture.jreFile("CA.cer"), PkiFixture.userCert("CN=Test CA,O=Test PKI,C=CN",
                    BigInteger.TEN).getEncoded());
            try {
                new jitCertVerify().verify(cert, true, false);
                fail("no directory to download CN=Other CA from");
            } catch (PKILDAPException e) {
                assertEquals("无法下载二级根证书", e.getMessage());
            }
        } finally {
            DirectoryFixture.restoreJreFiles();
        }
    }
}
