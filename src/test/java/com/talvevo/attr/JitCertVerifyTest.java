package com.talvevo.attr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talvevo.GaDirectory;
import com.talvevo.exception.GACertCRLException;
import com.talvevo.exception.GACertSignException;
import com.talvevo.exception.PKILDAPException;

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
        ver.verify(GaDirectory.forged, true, false);
        try {
            ver.verify(GaDirectory.forged, false, true);
            fail("forged");
        } catch (GACertSignException e) {
            assertEquals("证书签名错误", e.getMessage());
        }
    }

    @Test
    public void noDirectoryAnsweringIsRefused() throws Exception {
        try {
            new jitCertVerify().setParameter("127.0.0.1", "1");
            fail("nothing listens on port 1");
        } catch (PKILDAPException e) {
            assertEquals("无法连接PKI的LDAP服务器", e.getMessage());
        }
    }
}
