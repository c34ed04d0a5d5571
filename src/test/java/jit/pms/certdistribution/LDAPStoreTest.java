/*
 * Tests that LDAPStore publishes and withdraws attribute certificates, and that ACRLStore
 * publishes an ACRL and replaces it. The directory starts empty under c=cn, with ldapInfo.ini
 * written to the JRE home so LDAPConfig points at it; stop shuts it down and puts those JRE files
 * back. Published certificates are found again through LDAPCertStore by the holder's serial.
 */
package jit.pms.certdistribution;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.util.Collection;

import jit.pms.DirectoryFixture;
import jit.pms.PkiFixture;
import jit.pms.CertificateStore.AttrCertAndInfo;
import jit.pms.CertificateStore.CertStoreException;
import jit.pms.CertificateStore.LDAPCertStore;
import jit.pms.CertificateStore.LDAPCertStoreParameters;
import jit.pms.CertificateStore.X509ACFilter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

public class LDAPStoreTest {
    /**
     * The holder's issuer, lower case, under which LDAPStore nests the published entries.
     */
    static final String PKC_ISSUER = "cn=Sub CA,o=Test PKI,c=cn";
    static InMemoryDirectoryServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = DirectoryFixture.startWithLdapInfo();
    }

    @AfterClass
    public static void stop() {
        DirectoryFixture.stop(server);
    }

    static DistributionInfo info(byte[] ac) throws Exception {
        // Serial "5", holder serial in hex "65", which is BigInteger 0x65 (101) below.
        return DirectoryFixture.acInfo("5", "65", PKC_ISSUER, ac);
    }

    /**
     * Searches by the holder serial condition; getCertificates throws CertStoreException when
     * nothing matches.
     */
    static Collection find(String holder) throws Exception {
        LDAPCertStoreParameters csp = new LDAPCertStoreParameters();
        csp.setParameters("127.0.0.1", server.getListenPort());
        csp.setLDAPBaseDN("c=cn");
        LDAPCertStore store = new LDAPCertStore();
        store.setCertStoreParameters(csp);
        X509ACFilter filter = new X509ACFilter();
        filter.setCondition("x509acHolderPKCSerialNumber", holder);
        store.setFilter(filter);
        return store.getCertificates();
    }

    @Test
    public void publishesAndWithdrawsAnAttributeCertificate() throws Exception {
        byte[] ac = PkiFixture.ac(BigInteger.valueOf(5), PKC_ISSUER, BigInteger.valueOf(0x65),
                new String[] {"0", "operator"});
        new LDAPStore(PkiFixture.AA_DN).addAC(info(ac));
        // The entry nests the serial under the AA DN, its commas escaped, under the holder serial
        // under the PKC issuer.
        String acDn = "cn=5,cn=CN=Test AA\\,O=Test PMI\\,C=CN,cn=65," + PKC_ISSUER;
        // The second objectClass value is x509AC.
        assertEquals("x509AC", server.getEntry(acDn).getObjectClassValues()[1]);
        AttrCertAndInfo found = (AttrCertAndInfo) find("65").iterator().next();
        assertEquals("65", found.getInfo());
        assertArrayEquals(ac, found.getCert());

        new LDAPStore(PkiFixture.AA_DN).deleteAC(info(ac));
        assertNull(server.getEntry(acDn));
        try {
            find("65");
            fail("withdrawn");
        } catch (CertStoreException e) {
            assertEquals("请重新设定查询条件，此证书没有在LDAP上发布", e.getMessage());
        }
        // Deleting an entry that is gone throws LDAPException instead of doing nothing.
        try {
            new LDAPStore(PkiFixture.AA_DN).deleteAC(info(ac));
            fail("already withdrawn");
        } catch (LDAPException e) {
            assertEquals("节点不存在无法删除", e.getReason());
        }
        // the issuer, user and AA entries stay: publishing again adds only the certificate
        new LDAPStore(PkiFixture.AA_DN).addAC(info(ac));
        assertEquals(1, find("65").size());
    }

    @Test
    public void publishesAnAcrlAndReplacesIt() throws Exception {
        // The ACRL is stored under this issuer entry, which must exist first.
        new LDAPStore(PkiFixture.AA_DN).addIssuerEntry("cn=acrl issuer,o=Test PMI,c=cn");
        byte[][] acrls = {PkiFixture.crl("CN=Test AA,O=Test PMI,C=CN", PkiFixture.AA_KEYS.getPrivate(),
                PkiFixture.days(7)).getEncoded(), PkiFixture.crl("CN=Test AA,O=Test PMI,C=CN",
                PkiFixture.AA_KEYS.getPrivate(), PkiFixture.days(7), BigInteger.TEN).getEncoded()};
        // Both ACRLs go to the same acrl1 entry; after each write the entry must hold exactly that
        // ACRL, so the second write replaces the first.
        for (byte[] acrl : acrls) {
            ACRLStore store = new ACRLStore("acrl1");
            store.setIssuer("cn=acrl issuer,o=Test PMI,c=cn");
            // The update times are stored as given, not read from the CRL.
            store.setThisUpdate("20261212000000Z");
            store.setNextUpdate("20261219000000Z");
            store.addACRL(acrl);
            com.unboundid.ldap.sdk.Entry e = server.getEntry("cn=acrl1,cn=acrl issuer,o=Test PMI,c=cn");
            assertArrayEquals(acrl, e.getAttributeValueBytes("certificateRevocationList"));
            assertEquals("20261219000000Z", e.getAttributeValue("x509crlNextUpdate"));
        }
    }
}
