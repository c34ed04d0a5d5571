/*
 * Tests JitAcComp against an in-memory directory that the GaDirectory class rule starts once and
 * every test shares. The tests cover privilege lookups, certificate refusals, address checks, rule
 * fragments read back from the directory, and audit records sent by UDP or HTTP. The comp helper
 * binds a new instance to that directory and turns the path and CRL checks on or off together. The
 * privileges helper adds a privilege set type and runs one lookup. Tests that rewrite directory
 * entries put them back in finally, so later tests still see the fixture rules.
 */
package com.talvevo.attr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;

import com.sun.net.httpserver.HttpServer;
import com.talvevo.GaDirectory;
import com.talvevo.exception.GACertCRLException;
import com.talvevo.exception.GACertSignException;
import com.talvevo.exception.GACertTimeException;
import com.talvevo.exception.PKILDAPException;
import com.talvevo.exception.ParameterException;

import jit.pms.PkiFixture;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class JitAcCompTest {
    static final String HOST = "127.0.0.1";

    @ClassRule
    public static final ExternalResource DIRECTORY = GaDirectory.rule();

    /**
     * Both certificate checks follow the one flag, so passing false lets a test look at privileges
     * without also testing the certificate path and CRL. The port is read from GaDirectory on each
     * call, so it is taken only after the class rule has started the directory.
     */
    static JitAcComp comp(X509Certificate cert, boolean checks) throws Exception {
        JitAcComp jit = new JitAcComp();
        jit.setPKICertificate(cert);
        jit.setParameter(HOST, GaDirectory.port());
        // These two calls are setters despite the "is" prefix; their argument is the value being
        // set.
        jit.isCheckCertPath(checks);
        jit.isCheckCRL(checks);
        return jit;
    }

    /**
     * Each call builds a fresh instance, so a type set for one assertion never carries over to the
     * next.
     */
    static String privileges(X509Certificate cert, int type) throws Exception {
        JitAcComp jit = comp(cert, false);
        jit.setPrivilegeSetType(type);
        return jit.getPrivilegeList(HOST, GaDirectory.port(), GaDirectory.APP, GaDirectory.LOCAL);
    }

    @Test
    public void privilegesOfACheckedCertificate() throws Exception {
        JitAcComp jit = comp(GaDirectory.leader, true);
        assertEquals("审批", jit.getPrivilegeList(HOST, GaDirectory.port(), GaDirectory.APP, GaDirectory.LOCAL));
    }

    @Test
    public void privilegeSetTypeChoosesPersonalRoleOrAll() throws Exception {
        // The assertions expect type -1 to give the personal privileges, 1 to give those of the
        // roles, and 2 to give both joined by ':'.
        assertEquals("审批", privileges(GaDirectory.leader, -1));
        assertEquals("查询", privileges(GaDirectory.leader, 1));
        // The two names are compared as a set because the assertion does not fix their order.
        assertEquals(new HashSet<String>(Arrays.asList("查询", "审批")),
                new HashSet<String>(Arrays.asList(privileges(GaDirectory.leader, 2).split(":"))));
        // no personal attribute certificate: the default takes those of the roles
        assertEquals("全局查询", privileges(GaDirectory.member, 0));
        // The outsider holds no attribute certificate, personal or role, so the lookup must fail
        // with a PKILDAPException rather than return an empty string.
        try {
            privileges(GaDirectory.outsider, 0);
            fail("no attribute certificate at all");
        } catch (PKILDAPException e) {
            assertEquals("此用户没有权限", e.getMessage());
        }
    }

    @Test
    public void eachRequestOnOneInstanceReturnsItsOwnPrivileges() throws Exception {
        JitAcComp jit = comp(GaDirectory.leader, false);
        // Two calls on one instance must each return the single privilege, so nothing from the
        // first request may build up in the second.
        for (int i = 0; i < 2; i++) {
            assertEquals("审批", jit.getPrivilegeList(HOST, GaDirectory.port(), GaDirectory.APP, GaDirectory.LOCAL));
        }
        // personal only, and no personal attribute certificate
        assertEquals("", privileges(GaDirectory.member, -1));
    }

    /**
     * Deleting the subtree first lets the same serial be written again with new content, and a
     * null xml only removes the entry. The attribute certificate holds the fragment number and the
     * XML piece. For example, serial "1009" with number "3" puts fragment 3 under cn=1009.
     */
    static void rulesFragment(String serial, String number, String xml) throws Exception {
        String dn = "cn=" + serial + ",cn=" + GaDirectory.RULE_HOLDER + ",cn=" + GaDirectory.APP + GaDirectory.LOCAL
                + ",c=cn";
        GaDirectory.server.deleteSubtree(dn);
        if (xml != null) {
            byte[] ac = PkiFixture.ac(new BigInteger(serial), GaDirectory.SUB, BigInteger.ONE, new String[] {number, xml});
            GaDirectory.server.add("dn: " + dn, "objectClass: x509AC",
                    "x509acHolderPKCSerialNumber: " + GaDirectory.RULE_HOLDER, "x509serialNumber: " + serial,
                    "attributeCertificateAttribute:: " + Base64.getEncoder().encodeToString(ac));
        }
    }

    @Test(timeout = 60000)
    public void rulesDownloadedAgainTakeEffectAndAGapInTheirFragmentsEndsTheJoin() throws Exception {
        // This keeps the rules text from the ExtendedRoleSet element to the end; the test writes
        // it as fragment 1.
        String extended = GaDirectory.RULES.substring(GaDirectory.RULES.indexOf("<ExtendedRoleSet>"));
        JitAcComp jit = comp(GaDirectory.member, false);
        jit.setdefualtTime(-1);
        try {
            // the extended role now takes post 0003, as the member has
            rulesFragment("1002", "1", extended.replace("0001", "0003"));
            // Changing the post in fragment 1 from 0001 to 0003 makes the member match the
            // extended role, so the lookup returns that role's privilege.
            assertEquals("查询", jit.getPrivilegeList(HOST, GaDirectory.port(), GaDirectory.APP, GaDirectory.LOCAL));
            // fragments 0, 1 and 3: the rules are the first two
            rulesFragment("1002", "1", extended);
            rulesFragment("1009", "3", "<Broken>");
            // Fragment 2 is missing, so the join stops after fragments 0 and 1 and the broken
            // fragment 3 is never parsed. Fragment 1 is back to its original text, so the member
            // no longer matches the extended role and gets the role privilege seen in the
            // privilege set type test.
            assertEquals("全局查询", jit.getPrivilegeList(HOST, GaDirectory.port(), GaDirectory.APP, GaDirectory.LOCAL));
        } finally {
            // Restoring fragment 1 and removing fragment 3 leaves the directory as the other tests
            // expect, even when an assertion fails.
            rulesFragment("1002", "1", extended);
            rulesFragment("1009", "3", null);
        }
    }

    @Test
    public void revokedForgedAndExpiredCertificatesAreRefused() throws Exception {
        // Each row pairs a certificate with the exception class its refusal must raise. The checks
        // are on, so the CRL, signature and time checks all run.
        Object[][] cases = {{GaDirectory.revoked, GACertCRLException.class},
            {GaDirectory.forged, GACertSignException.class}, {GaDirectory.expired, GACertTimeException.class}};
        for (Object[] c : cases) {
            try {
                comp((X509Certificate) c[0], true).getPrivilegeList(HOST, GaDirectory.port(),
                        GaDirectory.APP, GaDirectory.LOCAL);
                // The AssertionError from fail is an Error, not an Exception, so the catch below
                // does not swallow it.
                fail(c[1].toString());
            } catch (Exception e) {
                // The exact class is compared, so a subclass or any other failure makes the test
                // fail.
                assertEquals(c[1], e.getClass());
            }
        }
    }

    @Test
    public void emptyOrUnpairedAddressesAreRefused() throws Exception {
        JitAcComp jit = comp(GaDirectory.leader, false);
        // The first case gives an empty address. The second gives two addresses but only one port,
        // so they cannot be paired.
        String[][] bad = {{"", "389"}, {HOST + "," + HOST, "389"}};
        for (String[] b : bad) {
            try {
                jit.getPrivilegeList(b[0], b[1], GaDirectory.APP, GaDirectory.LOCAL);
                fail(b[0]);
            } catch (ParameterException e) {
                // expected
            }
            try {
                // The setter must refuse the same values as the per-request address check.
                jit.setParameter(b[0], b[1]);
                fail(b[0]);
            } catch (ParameterException e) {
                // expected
            }
        }
    }

    @Test
    public void eachRequestSendsItsAuditRecordByUdpOrHttp() throws Exception {
        // The socket is bound to an ephemeral loopback port. The ten-second timeout makes a
        // missing record fail the test instead of hanging it.
        try (DatagramSocket udp = new DatagramSocket(0, InetAddress.getByName(HOST))) {
            udp.setSoTimeout(10000);
            JitAcComp jit = comp(GaDirectory.leader, false);
            jit.setAuditParameter(HOST, String.valueOf(udp.getLocalPort()));
            jit.setClientIP("10.0.0.9");
            jit.getPrivilegeList(HOST, GaDirectory.port(), GaDirectory.APP, GaDirectory.LOCAL);
            DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
            udp.receive(p);
            // The record holds subject DN, application code, privilege, user type code and client
            // IP, separated by '|'. It is decoded as GB2312, so the Chinese privilege name must
            // arrive in that charset.
            assertEquals(GaDirectory.leader.getSubjectDN() + "|23001|审批|E01|10.0.0.9",
                    new String(p.getData(), 0, p.getLength(), "GB2312"));
        }

        HttpServer http = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        // A one-element array lets the handler lambda hand the request body back to the test
        // thread.
        final String[] body = new String[1];
        http.createContext("/mvcOpt/mvcOpt.do", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                body[0] = new String(in.readAllBytes(), "UTF-8");
            }
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        try {
            JitAcComp jit = comp(GaDirectory.leader, false);
            jit.setAuditParameter(HOST, String.valueOf(http.getAddress().getPort()));
            jit.setAuditMethod("http");
            jit.setClientIP("10.0.0.9");
            jit.getPrivilegeList(HOST, GaDirectory.port(), GaDirectory.APP, GaDirectory.LOCAL);
        } finally {
            http.stop(0);
        }
        // The expected DN has its first space replaced by '#'.
        String dn = GaDirectory.leader.getSubjectDN().toString().replaceFirst(" ", "#");
        assertEquals("dn=" + dn + "&appCode=23001&privilege=审批&userTypeCode=E01&userIP=10.0.0.9",
                URLDecoder.decode(body[0].trim(), "UTF-8"));
        // The raw body must percent-encode the '=' and the '#', which the decoded comparison above
        // cannot show.
        assertTrue(body[0].startsWith("dn=CN%3Dleader%23"));
    }
}
