/*
 * Builds signed attribute certificates with Bouncy Castle and checks that the jit.pms.ACCert
 * parser reads back each part: version, serial, validity, holder, issuer, role and group
 * attributes, targets, noRevAvail, and CRL distribution points. The Bouncy Castle holder serves as
 * the reference for the raw fields. build() makes one full certificate for the class. Other tests
 * build smaller ones to cover absent parts, several targets, an issuer unique ID and bytes that
 * are no certificate.
 */
package jit.pms.ACCert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

import jit.pms.PkiFixture;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.bouncycastle.asn1.x509.TargetInformation;
import org.bouncycastle.cert.AttributeCertificateHolder;
import org.bouncycastle.cert.AttributeCertificateIssuer;
import org.bouncycastle.cert.X509AttributeCertificateHolder;
import org.bouncycastle.cert.X509v2AttributeCertificateBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class AttributeCertificateTest {
    static final String HOLDER_CA = "CN=Holder CA,O=Test PKI,C=CN";
    static final BigInteger SERIAL = new BigInteger("1234567890ABCDEF", 16);
    /**
     * The expected validity strings are computed from these same Date objects.
     */
    static Date from = PkiFixture.days(-1);
    static Date to = PkiFixture.days(30);
    static byte[] der;

    @BeforeClass
    public static void build() throws Exception {
        // The test expects the first string array to become a role with an authority and a name,
        // and the second to become a role named operator.
        X509v2AttributeCertificateBuilder b = PkiFixture.acBuilder(SERIAL, HOLDER_CA, BigInteger.valueOf(77),
                from, to, new String[] {"http://pmi/authority", "审计员"}, new String[] {"0", "operator"});
        // The group attribute under 1.3.6.1.5.5.7.10.4 uses IETF attribute syntax: an implicit [0]
        // policy authority, then a sequence of values holding one UTF8String.
        ASN1EncodableVector group = new ASN1EncodableVector();
        group.add(new DERTaggedObject(false, 0, new GeneralNames(
                new GeneralName(GeneralName.uniformResourceIdentifier, "http://pmi/groups"))));
        group.add(new DERSequence(new DERUTF8String("group1")));
        b.addAttribute(new ASN1ObjectIdentifier("1.3.6.1.5.5.7.10.4"), new DERSequence(group));
        // The targets extension is critical. The noRevAvail extension has an empty NULL value. The
        // distribution point has a URI full name, the keyCompromise reason and the AA as CRL
        // issuer.
        b.addExtension(Extension.targetInformation, true, new TargetInformation(new org.bouncycastle.asn1.x509.Target[] {
                new org.bouncycastle.asn1.x509.Target(org.bouncycastle.asn1.x509.Target.targetName, new GeneralName(GeneralName.uniformResourceIdentifier, "http://app"))}));
        b.addExtension(Extension.noRevAvail, false, DERNull.INSTANCE);
        b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
                new DistributionPoint(new org.bouncycastle.asn1.x509.DistributionPointName(new GeneralNames(
                        new GeneralName(GeneralName.uniformResourceIdentifier, "ldap://127.0.0.1/cn=acrl"))),
                        new ReasonFlags(ReasonFlags.keyCompromise),
                        new GeneralNames(new GeneralName(new X500Name(PkiFixture.AA_DN))))}));
        der = PkiFixture.sign(b);
    }

    /**
     * Formats in UTC as a GeneralizedTime-style string, which is the form the parser's date
     * getters are expected to return.
     */
    static String generalized(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    @Test
    public void readsEveryPartFromDerPemAndStream() throws Exception {
        // The "PEM" input here is bare MIME Base64 with line breaks and no BEGIN or END lines.
        String pem = Base64.getMimeEncoder().encodeToString(der);
        AttributeCertificate[] forms = {
            CertificateFactory.generateAttributeCertificate(der, "der"),
            CertificateFactory.generateAttributeCertificate(pem.getBytes("US-ASCII"), "PEM"),
            CertificateFactory.generateAttributeCertificate(new ByteArrayInputStream(pem.getBytes("US-ASCII")))};
        X509AttributeCertificateHolder bc = new X509AttributeCertificateHolder(der);
        for (AttributeCertificate ac : forms) {
            // Version 1 is the encoded value of a v2 attribute certificate.
            assertEquals(1, ac.getVersion());
            assertEquals(SERIAL, ac.getSerialNumber());
            assertEquals(generalized(from), ac.getNotBefore());
            assertEquals(generalized(to), ac.getNotAfter());
            // This is the ecdsa-with-SHA256 OID, so the test expects the fixture to sign with an
            // EC key.
            assertEquals("1.2.840.10045.4.3.2", ac.getSigAlgOID());
            assertArrayEquals(bc.toASN1Structure().getAcinfo().getEncoded(), ac.getACInfo());
            assertArrayEquals(bc.getSignature(), ac.getSignatureValue());
            assertNull(ac.getIssuerUniqueID());

            // Holder choice 0 means the certificate is held by a baseCertificateID.
            assertEquals(0, ac.getHolder().getChoice());
            assertEquals(BigInteger.valueOf(77), ac.getHolder().getBaseCertificateID().getSerial());
            assertArrayEquals(new String[] {HOLDER_CA}, ac.getHolder().getBaseCertificateID().getIssuer());
            // The parser reports the issuer's v2Form as choice 0.
            assertEquals(0, ac.getIssuer().getChoice());
            assertArrayEquals(new String[] {PkiFixture.AA_DN}, ac.getIssuer().getV2Form().getIssuerName());

            X509Role[] roles = ac.getRoles();
            assertEquals(2, roles.length);
            assertArrayEquals(new String[] {"http://pmi/authority"}, roles[0].getRoleAuthority());
            assertEquals("审计员", roles[0].getRoleName());
            assertEquals("operator", roles[1].getRoleName());

            X509Group[] groups = ac.getGroups();
            assertArrayEquals(new String[] {"http://pmi/groups"}, groups[0].getValue().getPolicyAuthority());
            IetfAttrValue value = groups[0].getValue().getValues()[0];
            assertEquals("group1", value.getValue());
            // Choice 2 marks a string value, as opposed to octets or an OID.
            assertEquals(2, value.getChoice());

            Target[] targets = ac.getTargets();
            // Target choice 0 is a targetName; for distribution points, choice 0 is a fullName.
            assertEquals(0, targets[0].getChoice());
            assertEquals("http://app", targets[0].getTargetName());
            assertTrue(ac.getNoRevocation());
            CRLDistributionPoint dp = ac.getcRLDistributionPoints()[0];
            assertArrayEquals(new String[] {"ldap://127.0.0.1/cn=acrl"}, dp.getDistributionPoint().getFullName());
            assertEquals(0, dp.getDistributionPoint().getChoice());
            assertArrayEquals(new String[] {PkiFixture.AA_DN}, dp.getCRLIssuer());
            // ReasonFlags.keyCompromise is 1 << 6 = 0x40, so the reason bit string comes back as
            // that single byte.
            assertArrayEquals(new byte[] {(byte) ReasonFlags.keyCompromise}, dp.getReasons());
        }
    }

    @Test
    public void testACParserPrintsTheCertificateInAttrTxt() throws Exception {
        // The certificate is written to the fixed path that TestACParser.main reads, and its
        // standard output is captured. The test requires the labelled fields and rejects output
        // that contains the error marker.
        PkiFixture.write(new File("c:/attr.txt"), der);
        String out = PkiFixture.stdout(() -> TestACParser.main(new String[0]));
        assertTrue(out, out.contains("属性证书序列号:" + SERIAL));
        assertTrue(out, out.contains("持有者公钥证书根证书DN:" + HOLDER_CA));
        assertTrue(out, out.contains("颁发者证书DN:" + PkiFixture.AA_DN));
        assertTrue(out, out.contains("审计员"));
        assertTrue(out, out.contains("FullName:ldap://127.0.0.1/cn=acrl"));
        assertTrue(out, out.contains("targetName = http://app"));
        assertFalse(out, out.contains("异常"));
    }

    @Test
    public void certificateWithoutExtensionsAndHeldByNameHasNoOptionalParts() throws Exception {
        // This certificate names its holder as an entity, which is choice 1. It has no extensions
        // and only an arbitrary attribute, so each optional getter must return null or false.
        X509v2AttributeCertificateBuilder b = new X509v2AttributeCertificateBuilder(
                new AttributeCertificateHolder(new X500Name("C=CN,O=Test,CN=Holder")),
                new AttributeCertificateIssuer(new X500Name(PkiFixture.AA_DN)), BigInteger.ONE, from, to);
        b.addAttribute(new ASN1ObjectIdentifier("1.2.3.4"), new DEROctetString(new byte[] {1}));
        byte[] bytes = PkiFixture.sign(b);
        AttributeCertificate ac = CertificateFactory.generateAttributeCertificate(bytes, "der");
        assertEquals(1, ac.getHolder().getChoice());
        assertArrayEquals(new String[] {"C=CN,O=Test,CN=Holder"}, ac.getHolder().getEntityName());
        assertNull(ac.getHolder().getBaseCertificateID());
        assertNull(ac.getRoles());
        assertNull(ac.getGroups());
        assertNull(ac.getExtentios());
        assertNull(ac.getTargets());
        assertNull(ac.getcRLDistributionPoints());
        assertFalse(ac.getNoRevocation());
        // The attributes are returned as the raw DER of the whole attributes sequence.
        assertArrayEquals(new X509AttributeCertificateHolder(bytes).toASN1Structure().getAcinfo().getAttributes()
                .getEncoded(), ac.getAttributes());
    }

    @Test
    public void everyTargetOfATargetsSequenceIsKept() throws Exception {
        X509v2AttributeCertificateBuilder b = PkiFixture.acBuilder(SERIAL, HOLDER_CA, BigInteger.ONE, from, to);
        b.addExtension(Extension.targetInformation, true, new TargetInformation(new org.bouncycastle.asn1.x509.Target[] {
                new org.bouncycastle.asn1.x509.Target(org.bouncycastle.asn1.x509.Target.targetName, new GeneralName(GeneralName.uniformResourceIdentifier, "http://app1")),
                new org.bouncycastle.asn1.x509.Target(org.bouncycastle.asn1.x509.Target.targetName, new GeneralName(GeneralName.uniformResourceIdentifier, "http://app2"))}));
        Target[] targets = CertificateFactory.generateAttributeCertificate(PkiFixture.sign(b), "der").getTargets();
        assertEquals(2, targets.length);
        assertEquals("http://app1", targets[0].getTargetName());
        assertEquals("http://app2", targets[1].getTargetName());
    }

    @Test
    public void issuerSerialReadsTheIssuerUniqueIdentifierAsABitString() throws Exception {
        // An IssuerSerial is a SEQUENCE of issuer GeneralNames, serial INTEGER and issuerUID BIT
        // STRING. Bouncy Castle encodes it and the jit.asn1 stream reads it back. The UID must
        // come back as its two data bytes, without the unused-bits octet.
        byte[] bytes = new DERSequence(new ASN1Encodable[] {new GeneralNames(new GeneralName(new X500Name(HOLDER_CA))),
                new ASN1Integer(77), new DERBitString(new byte[] {5, 6})}).getEncoded();
        IssuerSerial is = new IssuerSerial(jit.asn1.ASN1Sequence.getInstance(
                new jit.asn1.DERInputStream(new ByteArrayInputStream(bytes)).readObject()));
        assertEquals(BigInteger.valueOf(77), is.getSerial());
        assertArrayEquals(new byte[] {5, 6}, is.getIssuerUID());
    }

    @Test
    public void bytesThatAreNoAttributeCertificateFailOnTheGettersNotInTheFactory() throws Exception {
        // Neither input is an attribute certificate: one is three loose bytes and the other is a
        // sequence of two integers. The factory must still accept both, and the failure must come
        // from the first getter.
        byte[][] inputs = {{1, 2, 3}, new DERSequence(new ASN1Encodable[] {new ASN1Integer(1), new ASN1Integer(2)}).getEncoded()};
        for (byte[] input : inputs) {
            AttributeCertificate ac = CertificateFactory.generateAttributeCertificate(input, "der");
            try {
                ac.getSerialNumber();
                fail("no serial number in " + Arrays.toString(input));
            } catch (ACCertException e) {
                assertEquals("证书缺少必须项", e.getDescription());
            }
        }
    }
}
