/*
 * ENUMERATED kept as its raw content. getValue interprets the content, and encode writes the same
 * bytes back.
 */
package jit.asn1;

import java.io.IOException;
import java.math.BigInteger;

/**
 * ENUMERATED类型
 */
public class DEREnumerated
    extends DERObject
{
    private byte[] bytes;

    DEREnumerated(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public static DEREnumerated getInstance(Object obj)
    {
        if (obj == null || obj instanceof DEREnumerated)
        {
            return (DEREnumerated)obj;
        }
        throw new IllegalArgumentException("不是ENUMERATED对象: " + obj.getClass().getName());
    }

    public BigInteger getValue()
    {
        // Two's-complement big-endian: {0x01} gives 1 and {0xFF} gives -1. Empty content makes
        // BigInteger throw NumberFormatException.
        return new BigInteger(bytes);
    }

    void encode(DEROutputStream out)
        throws IOException
    {
        out.writeEncoded(ENUMERATED, bytes);
    }
}
