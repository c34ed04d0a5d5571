/*
 * Tests queries of LDAPCertStore against the directory that the GaDirectory class rule starts for
 * the whole class. Each query builds a fresh store through CertStoreFactory, points it at that
 * server under base DN c=cn and sets one filter, whose conditions decide what getCertificates,
 * getRootCert, getCRLString and getCRLs return. A query that matches nothing is expected to throw
 * CertStoreException.
 */
package jit.pms.CertificateStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.talvevo.GaDirectory;

import jit.pms.ACCert.CertificateFactory;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class LDAPCertStoreTest {
    /**
     * One directory serves every test in the class; store reads its port from GaDirectory.server.
     */
    @ClassRule
    public static final ExternalResource DIRECTORY = GaDirectory.rule();

    /**
     * The factory returns the LDAP store under the general type, so the cast is needed to set
     * parameters and filter.
     */
    static LDAPCertStore store(IFilter filter) throws Exception {
        LDAPCertStoreParameters csp = new LDAPCertStoreParameters();
        csp.setParameters("127.0.0.1", GaDirectory.server.getListenPort());
        csp.setLDAPBaseDN("c=cn");
        LDAPCertStore store = (LDAPCertStore) CertStoreFactory.generateCertStore("LDAP");
        store.setCertStoreParameters(csp);
        store.setFilter(filter);
        return store;
    }

    @Test
    public void readsAttributeCertificatesCaCertificatesAndCrls() throws Exception {
        X509ACFilter acFilter = new X509ACFilter();
        // Several serials go in one comma-separated string; the holders come back in the order
        // asserted below.
        acFilter.setX509ACserialNumber("1101, 1102");
        List<String> holders = new ArrayList<String>();
        for (Object o : store(acFilter).getCertificates()) {
            AttrCertAndInfo info = (AttrCertAndInfo) o;
            holders.add(info.getInfo());
            // Each returned certificate must parse as DER and decode its roles, or the test
            // throws.
            CertificateFactory.generateAttributeCertificate(info.getCert(), "der").getRoles();
        }
        assertEquals("[G01, E01]", holders.toString());

        X509CRLFilter caFilter = new X509CRLFilter();
        caFilter.setX509CAHolder(GaDirectory.SUB);
        // Both names get a space after each comma, so the comparison does not depend on how
        // getName spaces the RDNs.
        assertEquals(GaDirectory.SUB.replace(",", ", "),
                store(caFilter).getRootCert().getSubjectX500Principal().getName().replace(",", ", "));

        X509CRLFilter crlFilter = new X509CRLFilter();
        // The CRL entry sits under SUB with an extra CN=CRL RDN.
        crlFilter.setX509CRLIssuer("CN=CRL," + GaDirectory.SUB);
        byte[] crl = store(crlFilter).getCRLString();
        Collection crls = store(crlFilter).getCRLs();
        assertEquals(1, crls.size());
        // getCRLs yields the same bytes as getCRLString, as a single byte array.
        assertArrayEquals(crl, (byte[]) crls.iterator().next());
        // The JDK parser must read the bytes as a CRL that lists GaDirectory.revoked.
        assertEquals(true, java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCRL(new java.io.ByteArrayInputStream(crl)).isRevoked(GaDirectory.revoked));
    }

    @Test
    public void eachConditionOfAFilterIsLookedAt() throws Exception {
        X509CRLFilter filter = new X509CRLFilter();
        // With three conditions set on one filter, each lookup must still find its own result.
        filter.setX509crlThisUpdate("20260101000000Z");
        filter.setX509CAHolder(GaDirectory.SUB);
        filter.setX509CRLIssuer("CN=CRL," + GaDirectory.SUB);
        assertEquals(GaDirectory.SUB.replace(",", ", "),
                store(filter).getRootCert().getSubjectX500Principal().getName().replace(",", ", "));
        assertEquals(1, store(filter).getCRLs().size());
        assertEquals(true, java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCRL(new java.io.ByteArrayInputStream(store(filter).getCRLString())).isRevoked(GaDirectory.revoked));
    }

    @Test
    public void aQueryThatFindsNothingIsAnError() throws Exception {
        X509ACFilter acFilter = new X509ACFilter();
        // No certificate has serial 999.
        acFilter.setX509ACserialNumber("999");
        try {
            store(acFilter).getCertificates();
            fail("no such certificate");
        } catch (CertStoreException e) {
            assertEquals("请重新设定查询条件，此证书没有在LDAP上发布", e.getMessage());
        }
    }
}
