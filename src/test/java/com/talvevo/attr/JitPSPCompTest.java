/*
 * Starts its own in-memory directory and uses PMIDataWorker to build application psp with two
 * resources and their actions. It also stores two attribute certificates that give the user
 * certificate the roles clerk and auditor. The tests then query jitPSPComp for user privileges,
 * role privileges and role names, passing the certificate either as an object or as its DER bytes.
 * They expect empty input to give an empty string and a failed query to raise an exception.
 */
package com.talvevo.attr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

import jit.pms.DirectoryFixture;
import jit.pms.PkiFixture;
import jit.pms.certdistribution.LDAPException;
import jit.pms.certdistribution.LDAPStore;
import jit.pms.certdistribution.PMIDataWorker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

public class JitPSPCompTest {
    static final String APP = "cn=psp,c=cn";
    static InMemoryDirectoryServer server;
    static X509Certificate cert;

    @BeforeClass
    public static void start() throws Exception {
        server = DirectoryFixture.startWithLdapInfo();
        // The serial 0xab1 is written in lower-case hex as "ab1", and that is the key the actions
        // below use for this user.
        cert = PkiFixture.userCert("CN=user1,O=Test,C=CN", BigInteger.valueOf(0xab1));
        PMIDataWorker w = new PMIDataWorker();
        w.addAppNode("psp");
        // The path files/reports becomes the nested entries cn=reports,cn=files under the
        // application, as the DNs below show.
        w.addResNodeBat(APP, "files/reports", "file");
        w.addResNode(APP, "mail", "file");
        w.addAction("cn=reports,cn=files," + APP, "ab1", "ab1|read,write");
        w.addAction("cn=mail," + APP, "ab1", "ab1|send");
        w.addAction("cn=mail," + APP, "clerk", "clerk|read");
        // The serials 7 and 8 give one attribute certificate per role, each held by the user
        // certificate's serial.
        for (String[] ac : new String[][] {{"7", "clerk"}, {"8", "auditor"}}) {
            new LDAPStore(PkiFixture.AA_DN).addAC(DirectoryFixture.acInfo(ac[0], "ab1", APP, PkiFixture.ac(
                    new BigInteger(ac[0]), "CN=Test CA,O=Test PKI,C=CN", cert.getSerialNumber(), new String[] {"0", ac[1]})));
        }
    }

    @AfterClass
    public static void stop() {
        DirectoryFixture.stop(server);
    }

    static jitPSPComp psp() {
        jitPSPComp psp = new jitPSPComp();
        psp.setLDAPIp("127.0.0.1");
        psp.setLDAPPort(String.valueOf(server.getListenPort()));
        return psp;
    }

    @Test
    public void privilegesAndRolesOfACertificate() throws Exception {
        jitPSPComp psp = psp();
        // Only the actions keyed "ab1" appear here; the clerk's read on mail is left out even
        // though the user holds that role.
        String priv = "cn=reports,cn=files," + APP + "|read:cn=reports,cn=files," + APP + "|write:cn=mail,"
                + APP + "|send";
        assertEquals(priv, psp.getUserPriv("c=cn", cert, "psp", "110000"));
        assertEquals(priv, psp.getUserPriv("c=cn", cert.getEncoded(), "psp", "110000"));
        assertEquals("cn=mail," + APP + "|read", psp.getRolePriv("c=cn", "clerk", "psp", "110000"));
        // The role names are joined by ':' in the order of the certificates, 7 before 8.
        assertEquals("clerk:auditor", psp.getRoleValue("c=cn", cert, "psp", "110000"));
        assertEquals("clerk:auditor", psp.getRoleValue("c=cn", cert.getEncoded(), "psp", "110000"));
    }

    @Test
    public void emptyArgumentsGiveNothing() throws Exception {
        jitPSPComp psp = psp();
        // Empty arguments and a role with no actions all give an empty string rather than an
        // exception.
        assertEquals("", psp.getUserPriv("", cert, "psp", "110000"));
        assertEquals("", psp.getUserPriv("c=cn", new byte[0], "psp", "110000"));
        assertEquals("", psp.getRolePriv("c=cn", "", "psp", "110000"));
        assertEquals("", psp.getRoleValue("c=cn", cert, "", "110000"));
        assertEquals("", psp.getRolePriv("c=cn", "nobody", "psp", "110000"));
    }

    @Test
    public void aQueryThatFailsTwiceIsReportedNotTakenForNoRights() throws Exception {
        try {
            psp().getRolePriv("c=cn", "clerk", "noapp", "110000");
            fail("there is no application noapp");
        } catch (LDAPException e) {
            assertEquals("连接LDAP异常！", e.getDescription());
        }
    }
}
