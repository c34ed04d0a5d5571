/*
 * INTEGER kept as raw content. getValue interprets it, and encode writes the original bytes, so a
 * non-minimal encoding survives a round trip.
 */
package jit.asn1;

import java.io.IOException;
import java.math.BigInteger;

/**
 * INTEGER类型
 */
public class DERInteger
    extends DERObject
{
    private byte[] bytes;

    DERInteger(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public static DERInteger getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERInteger)
        {
            return (DERInteger)obj;
        }
        throw new IllegalArgumentException("不是INTEGER对象: " + obj.getClass().getName());
    }

    public BigInteger getValue()
    {
        // Two's-complement big-endian: {0x00, 0x80} gives 128 and {0x80} gives -128. Empty content
        // makes BigInteger throw NumberFormatException.
        return new BigInteger(bytes);
    }

    void encode(DEROutputStream out)
        throws IOException
    {
        out.writeEncoded(INTEGER, bytes);
    }
}
