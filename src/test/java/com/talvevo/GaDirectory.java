package com.talvevo;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;

import jit.pms.DirectoryFixture;
import jit.pms.PkiFixture;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import org.junit.rules.ExternalResource;

/**
 * The PKI and PMI data of the privilege and certificate-check tests: a root CA (CA.cer in the JRE
 * home), a sub CA and its CRL in the directory, the role rule XML in two fragments and the
 * attribute certificates of the applications 23001/110000 and 01003/431002. The LDIF and the
 * certificates are written to the working folder as well, for the example programs.
 */
public final class GaDirectory {
    public static final String ROOT = "CN=Test CA,O=Test PKI,C=CN";
    public static final String SUB = "CN=Sub CA,O=Test PKI,C=CN";
    public static final String APP = "23001";
    public static final String LOCAL = "110000";
    /**
     * Used both as the cn of each application's rules entry and as the holder of the two rule
     * certificates.
     */
    public static final String RULE_HOLDER = "1386DD992D8AF98ED3BD190C9D838886081";
    /**
     * start() splits this at "<ExtendedRoleSet>" into two certificates with serials ending 001 and
     * 002. Concatenated, the two fragments give this text again.
     */
    public static final String RULES = "<RuleSet><RoleSet>"
            + "<GlobalRoleSet><Role Code=\"G01\" Name=\"全局\" Operater=\"AND\">"
            + "<Province Operater=\"EQ\">11</Province></Role></GlobalRoleSet>"
            + "<ExtendedRoleSet><Role Code=\"E01\" Name=\"领导\" Operater=\"AND\">"
            + "<Province Operater=\"EQ\">11</Province><Position Operater=\"EQ\">0001</Position></Role>"
            + "</ExtendedRoleSet><CustomRoleSet><Role Code=\"C01\" Name=\"外省\" Operater=\"AND\">"
            + "<Province Operater=\"EQ\">12</Province></Role></CustomRoleSet></RoleSet></RuleSet>";

    static final KeyPair ROOT_KEYS = PkiFixture.keys();
    static final KeyPair SUB_KEYS = PkiFixture.keys();
    /**
     * One key pair for every user, so all user certificates carry the same public key and differ
     * only in subject, serial and signer.
     */
    static final KeyPair USER_KEYS = PkiFixture.keys();

    /** A leader with a personal attribute certificate and the roles G01 and E01. */
    public static X509Certificate leader;
    /** Only the role G01 and no personal attribute certificate. */
    public static X509Certificate member;
    /** Only the role C01, which has no attribute certificate. */
    public static X509Certificate outsider;
    /**
     * Its serial, 104, is the only one listed in the sub CA's CRL.
     */
    public static X509Certificate revoked;
    /**
     * Names SUB as issuer but is signed by a throwaway key, so only the signature check sets it
     * apart.
     */
    public static X509Certificate forged;
    public static X509Certificate expired;
    public static InMemoryDirectoryServer server;

    private GaDirectory() {
    }

    /**
     * The issuer name is always SUB, whichever key signs. st becomes the ST value that the
     * Province rules compare.
     */
    static X509Certificate user(String cn, String st, String post, long serial, KeyPair signer, int from, int to)
            throws Exception {
        return PkiFixture.cert("CN=" + cn + ",OU=00,OU=00,O=01,L=00,L=00,ST=" + st + ",C=CN",
                USER_KEYS.getPublic(), SUB, signer.getPrivate(), BigInteger.valueOf(serial),
                PkiFixture.days(from), PkiFixture.days(to), "01", "02", "23", post);
    }

    /**
     * The blank line ends the LDIF record. The dn is returned so that children can be appended
     * under it.
     */
    static String entry(StringBuilder ldif, String dn, String objectClass, String... attrs) {
        ldif.append("dn: ").append(dn).append("\nobjectClass: ").append(objectClass).append('\n');
        for (String a : attrs) {
            ldif.append(a).append('\n');
        }
        ldif.append('\n');
        return dn;
    }

    static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * The entry's cn is the serial, so serials must differ under one parent, or the LDIF repeats a
     * dn.
     */
    static void ac(StringBuilder ldif, String parent, String holder, long serial, String authority, String name)
            throws Exception {
        byte[] ac = PkiFixture.ac(BigInteger.valueOf(serial), SUB, BigInteger.ONE, new String[] {authority, name});
        entry(ldif, "cn=" + serial + "," + parent, "x509AC", "x509acHolderPKCSerialNumber: " + holder,
                "x509serialNumber: " + serial, "attributeCertificateAttribute:: " + b64(ac));
    }

    /** The 32-digit hex serial under which JitAcComp looks for a user's own attribute certificates. */
    public static String holderSerial(X509Certificate cert) {
        // Zero-padded to 32 digits, so serial 101 gives thirty zeros followed by "65".
        return String.format("%032x", cert.getSerialNumber());
    }

    /** For a test class: the data built and the directory started before it, all removed after it. */
    public static ExternalResource rule() {
        // If before() throws, ExternalResource does not call after(), so a directory that only
        // partly started is not stopped.
        return new ExternalResource() {
            protected void before() throws Throwable {
                start();
            }

            protected void after() {
                DirectoryFixture.stop(server);
            }
        };
    }

    /** Builds the data, starts the directory with it and puts CA.cer in the JRE home. */
    static void start() throws Exception {
        // Self-signed: subject and issuer are both ROOT, and it is signed with its own key.
        X509Certificate root = PkiFixture.cert(ROOT, ROOT_KEYS.getPublic(), ROOT, ROOT_KEYS.getPrivate(),
                BigInteger.ONE, PkiFixture.days(-30), PkiFixture.days(365));
        X509Certificate sub = PkiFixture.cert(SUB, SUB_KEYS.getPublic(), ROOT, ROOT_KEYS.getPrivate(),
                BigInteger.TEN, PkiFixture.days(-30), PkiFixture.days(365));
        leader = user("leader 110000000000000001", "11", "0001", 101, SUB_KEYS, -1, 30);
        member = user("member 110000000000000002", "11", "0003", 102, SUB_KEYS, -1, 30);
        outsider = user("outsider 120000000000000003", "12", "0003", 103, SUB_KEYS, -1, 30);
        revoked = user("revoked 110000000000000004", "11", "0001", 104, SUB_KEYS, -1, 30);
        forged = user("forged 110000000000000005", "11", "0001", 105, PkiFixture.keys(), -1, 30);
        expired = user("expired 110000000000000006", "11", "0001", 106, SUB_KEYS, -10, -1);

        StringBuilder ldif = new StringBuilder();
        entry(ldif, "c=cn", "country", "c: cn");
        entry(ldif, "o=Test PKI,c=cn", "organization", "o: Test PKI");
        entry(ldif, "cn=Test CA,o=Test PKI,c=cn", "pkica", "cACertificate;binary:: " + b64(root.getEncoded()));
        String subDn = entry(ldif, "cn=Sub CA,o=Test PKI,c=cn", "pkica",
                "cACertificate;binary:: " + b64(sub.getEncoded()));
        // The CRL hangs under the sub CA entry and lists only revoked's serial.
        entry(ldif, "cn=CRL," + subDn, "cRLDistributionPoint", "certificateRevocationList;binary:: "
                + b64(PkiFixture.crl(SUB, SUB_KEYS.getPrivate(), PkiFixture.days(7), revoked.getSerialNumber())
                        .getEncoded()));
        // Each application entry is named by code plus local code. The one-digit prefix keeps the
        // certificate serials of the two apart, e.g. 1001 and 2001.
        String[][] apps = {{APP + LOCAL, "1"}, {"01003431002", "2"}};
        for (String[] app : apps) {
            String appDn = entry(ldif, "cn=" + app[0] + ",c=cn", "organizationalUnit");
            String rules = entry(ldif, "cn=" + RULE_HOLDER + "," + appDn, "organizationalUnit");
            // The first fragment holds only GlobalRoleSet; the second holds the extended and
            // custom sets and the closing tags.
            int cut = RULES.indexOf("<ExtendedRoleSet>");
            // the second fragment first: they are joined by their number, not by their order
            ac(ldif, rules, RULE_HOLDER, Long.parseLong(app[1] + "002"), "1", RULES.substring(cut));
            ac(ldif, rules, RULE_HOLDER, Long.parseLong(app[1] + "001"), "0", RULES.substring(0, cut));
            // Role certificates sit directly under the application entry with the role code as
            // holder. Only leader gets a personal one, under its 32-digit serial.
            ac(ldif, appDn, "G01", Long.parseLong(app[1] + "101"), "G01", "全局查询");
            ac(ldif, appDn, "E01", Long.parseLong(app[1] + "102"), "E01", "查询");
            ac(ldif, appDn, holderSerial(leader), Long.parseLong(app[1] + "103"), "leader", "审批");
        }
        // DirectoryFixture.start below is given this same file name.
        PkiFixture.write(new File("directory.ldif"), ldif.toString().getBytes(StandardCharsets.UTF_8));
        PkiFixture.write(new File("CA.cer"), root.getEncoded());
        for (String name : new String[] {"ZhuXiaoZqTest.cer", "kjbj.cer", "ZqTest.cer", "zq.cer"}) {
            PkiFixture.write(new File(name), leader.getEncoded());
        }
        PkiFixture.write(new File("revoked.cer"), revoked.getEncoded());

        PkiFixture.write(DirectoryFixture.jreFile("CA.cer"), root.getEncoded());
        DirectoryFixture.jreFile("myDTO");
        // Sets log4j's root logger to OFF, silencing all log4j output during the tests.
        PkiFixture.write(DirectoryFixture.jreFile("log4j.config"), "log4j.rootLogger=OFF\n".getBytes("US-ASCII"));
        server = DirectoryFixture.start("directory.ldif");
    }

    /**
     * Works only after start(). Before that, server is null and this throws NullPointerException.
     */
    public static String port() {
        return String.valueOf(server.getListenPort());
    }
}
