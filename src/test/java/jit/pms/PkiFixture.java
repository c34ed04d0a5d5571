/*
 * Builds EC keys, X.509 certificates, CRLs and role attribute certificates for the tests, plus
 * helpers that write files and capture what an example program prints. Attribute certificates and
 * ACRLs are always signed with the shared AA_KEYS, while user certificates are signed with their
 * own fresh key. Times are relative to now via days, so whatever the tests parse is valid from
 * yesterday.
 */
package jit.pms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.cert.AttributeCertificateHolder;
import org.bouncycastle.cert.AttributeCertificateIssuer;
import org.bouncycastle.cert.X509v2AttributeCertificateBuilder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Builds the certificates, attribute certificates and CRLs that the tests read. */
public final class PkiFixture {
    public static final String AA_DN = "CN=Test AA,O=Test PMI,C=CN";
    /**
     * Generated once when the class loads and shared by every attribute certificate and ACRL the
     * tests make, so a signature made in one test verifies in another.
     */
    public static final KeyPair AA_KEYS = keys();

    private PkiFixture() {
    }

    /**
     * A 256-bit EC pair; checked exceptions are wrapped so the method can set a static field.
     */
    public static KeyPair keys() {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
            kpg.initialize(256);
            return kpg.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Now plus the given days, to the whole second. */
    public static Date days(int n) {
        // Dividing by 1000 before multiplying drops the milliseconds that certificate times cannot
        // hold, and 86400L keeps the sum in long; days(31) adds 2,678,400 seconds.
        return new Date((System.currentTimeMillis() / 1000 + n * 86400L) * 1000);
    }

    static ContentSigner signer(PrivateKey key) throws Exception {
        return new JcaContentSignerBuilder("SHA256withECDSA").build(key);
    }

    /**
     * A certificate of subject (RFC 2253 order, as Java prints it) signed by issuer's key; ga holds
     * the values of the extensions 1.2.86.53525105.0.1 to .0.4, null to leave one out.
     */
    public static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey signer,
            BigInteger serial, Date from, Date to, String... ga) throws Exception {
        // X500Principal reads issuer and subject in RFC 2253 order.
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Principal(issuer), serial,
                from, to, new X500Principal(subject), key);
        // ga[i] becomes the non-critical extension with OID suffix i+1, for example ga[0] gives
        // .0.1, and its ASCII bytes are passed as the extension value as they stand.
        for (int i = 0; i < ga.length; i++) {
            if (ga[i] != null) {
                b.addExtension(new ASN1ObjectIdentifier("1.2.86.53525105.0." + (i + 1)), false,
                        ga[i].getBytes("US-ASCII"));
            }
        }
        return new JcaX509CertificateConverter().getCertificate(b.build(signer(signer)));
    }

    /** A certificate of subject with its own fresh key, issued as Test CA, valid from yesterday for 30 days. */
    public static X509Certificate userCert(String subject, BigInteger serial, String... ga) throws Exception {
        // The certificate is signed with the subject's own fresh private key, so its signature
        // verifies only against its own public key, not a Test CA key.
        KeyPair keys = keys();
        return cert(subject, keys.getPublic(), "CN=Test CA,O=Test PKI,C=CN", keys.getPrivate(), serial,
                days(-1), days(30), ga);
    }

    public static X509CRL crl(String issuer, PrivateKey signer, Date next, BigInteger... revoked)
            throws Exception {
        X509v2CRLBuilder b = new X509v2CRLBuilder(
                X500Name.getInstance(new X500Principal(issuer).getEncoded()), days(-1));
        b.setNextUpdate(next);
        for (BigInteger sn : revoked) {
            // Each serial is revoked as of yesterday with reason code 0.
            b.addCRLEntry(sn, days(-1), 0);
        }
        return new JcaX509CRLConverter().getCRL(b.build(signer(signer)));
    }

    /**
     * An attribute certificate held by the certificate holderIssuer/holderSerial and issued by
     * AA_DN, with one role a pair {authority, name}: the authority as a URI, the name as a UTF8
     * other name.
     */
    public static X509v2AttributeCertificateBuilder acBuilder(BigInteger serial, String holderIssuer,
            BigInteger holderSerial, Date from, Date to, String[]... roles) throws Exception {
        // The holder is identified by issuer name and serial; X500Name keeps the RDNs in the order
        // written, unlike X500Principal.
        X509v2AttributeCertificateBuilder b = new X509v2AttributeCertificateBuilder(
                new AttributeCertificateHolder(new X500Name(holderIssuer), holderSerial),
                new AttributeCertificateIssuer(new X500Name(AA_DN)), serial, from, to);
        // Each role becomes its own attribute of type 2.5.4.72.
        for (String[] role : roles) {
            // RoleSyntax ::= SEQUENCE { roleAuthority [0] GeneralNames, roleName [1] GeneralName }
            b.addAttribute(new ASN1ObjectIdentifier("2.5.4.72"), new DERSequence(new ASN1Encodable[] {
                new DERTaggedObject(false, 0, new GeneralNames(
                        new GeneralName(GeneralName.uniformResourceIdentifier, role[0]))),
                new DERTaggedObject(true, 1, new GeneralName(GeneralName.otherName,
                        new OtherName(new ASN1ObjectIdentifier("1.2.86.1"), new DERUTF8String(role[1]))))}));
        }
        return b;
    }

    public static byte[] ac(BigInteger serial, String holderIssuer, BigInteger holderSerial,
            String[]... roles) throws Exception {
        // Valid from yesterday for 30 days.
        return sign(acBuilder(serial, holderIssuer, holderSerial, days(-1), days(30), roles));
    }

    /** Writes ac01.txt, the Base64 attribute certificate that the ACRL examples read. */
    public static BigInteger writeAc01() throws Exception {
        // Serial 1001, held by Test CA serial 10, stored in ac01.txt in the working directory as
        // MIME Base64.
        BigInteger serial = BigInteger.valueOf(1001);
        write(new File("ac01.txt"), Base64.getMimeEncoder().encode(
                ac(serial, "CN=Test CA,O=Test PKI,C=CN", BigInteger.TEN, new String[] {"0", "operator"})));
        return serial;
    }

    /** An ACRL as Base64 text, issued by AA_DN. */
    public static byte[] acrl(Date next, BigInteger... revoked) throws Exception {
        // X500Principal reads this C-first string in RFC 2253 order, so the encoded issuer has the
        // same RDN order as the attribute certificates' issuer built from AA_DN with X500Name.
        return Base64.getMimeEncoder().encode(
                crl("C=CN,O=Test PMI,CN=Test AA", AA_KEYS.getPrivate(), next, revoked).getEncoded());
    }

    /**
     * Always signs with the AA key.
     */
    public static byte[] sign(X509v2AttributeCertificateBuilder b) throws Exception {
        return b.build(signer(AA_KEYS.getPrivate())).getEncoded();
    }

    /**
     * Lets a lambda that calls a main method throw checked exceptions.
     */
    public interface Main {
        void run() throws Exception;
    }

    /** What an example program prints while it runs. */
    public static String stdout(Main main) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // UTF-8 with autoflush, decoded again as UTF-8 below, so Chinese output compares exactly.
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            main.run();
        } finally {
            // Restored in finally, so a failing main does not leave System.out captured for later
            // tests.
            System.setOut(old);
        }
        return bytes.toString("UTF-8");
    }

    public static void write(File file, byte[] bytes) throws IOException {
        // Uses the absolute file because a bare relative name has no parent to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        // Replaces any existing content of the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
