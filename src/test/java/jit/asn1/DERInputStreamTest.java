/*
 * Round-trips DER through DERInputStream and DEROutputStream. It checks that context-tagged
 * objects, constructed or primitive, read as the expected types and are written back byte for
 * byte. It also checks that truncated input and indefinite lengths are refused with an
 * IOException, and that a wrongly typed object is refused by getInstance.
 */
package jit.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.junit.Test;

public class DERInputStreamTest {
    /**
     * Each int is narrowed to a byte, so the tests can write values such as 0xff without casts.
     */
    static DERObject read(int... bytes) throws IOException {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        return new DERInputStream(new ByteArrayInputStream(b)).readObject();
    }

    static byte[] write(DERObject obj) throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        new DEROutputStream(bOut).writeObject(obj);
        return bOut.toByteArray();
    }

    @Test
    public void taggedContentsAndOtherTagsWriteBackUnchanged() throws Exception {
        // [0] { BOOLEAN TRUE, NULL, OID 2.999.1 }, [1] { }, [2] primitive "ab"
        DERSequence seq = (DERSequence) read(0x30, 0x12, 0xa0, 0x0a, 0x01, 0x01, 0xff, 0x05, 0x00,
                0x06, 0x03, 0x88, 0x37, 0x01, 0xa1, 0x00, 0x82, 0x02, 0x61, 0x62);
        // The constructed [0] with three elements must be readable as a sequence.
        ASN1Sequence several = ASN1Sequence.getInstance(((DERTaggedObject) seq.getObjectAt(0)).getObject());
        assertEquals(3, several.size());
        assertTrue(several.getObjectAt(1) instanceof DERNull);
        assertEquals("2.999.1", DERObjectIdentifier.getInstance(several.getObjectAt(2)).getId());
        // The empty constructed [1] must read as a sequence of size 0.
        assertEquals(0, ASN1Sequence.getInstance(((DERTaggedObject) seq.getObjectAt(1)).getObject()).size());
        DERTaggedObject primitive = (DERTaggedObject) seq.getObjectAt(2);
        assertEquals(2, primitive.getTagNo());
        // The contents of the primitive [2] must be readable as an IA5String.
        assertEquals("ab", DERIA5String.getInstance(primitive.getObject()).getString());
        // Writing back must keep every tag, including the primitive [2], and every length exactly.
        assertArrayEquals(new byte[] {0x30, 0x12, (byte) 0xa0, 0x0a, 0x01, 0x01, (byte) 0xff, 0x05, 0x00,
            0x06, 0x03, (byte) 0x88, 0x37, 0x01, (byte) 0xa1, 0x00, (byte) 0x82, 0x02, 0x61, 0x62}, write(seq));
    }

    @Test
    public void truncatedIndefiniteAndMistypedInputIsRefused() throws Exception {
        // The first case declares 5 content bytes but has only 2. In the second, 0x80 is an
        // indefinite length. The third uses a long form with two length bytes, but only one
        // follows.
        int[][] bad = {{0x30, 0x05, 0x02, 0x01}, {0x30, 0x80, 0x00, 0x00}, {0x04, 0x82, 0x01}};
        for (int[] b : bad) {
            try {
                read(b);
                fail();
            } catch (IOException e) {
                // A truncated input may end as an EOFException, and an indefinite length as an
                // error whose message contains the text checked here.
                assertTrue(e instanceof EOFException || e.getMessage().contains("不定长"));
            }
        }
        try {
            // An empty OCTET STRING passed to DERInteger.getInstance must fail with a message that
            // names INTEGER.
            DERInteger.getInstance(read(0x04, 0x00));
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("INTEGER"));
        }
    }
}
