/*
 * OBJECT IDENTIFIER kept as raw content together with its dotted text, which the constructor
 * builds once. encode writes back the raw bytes rather than re-encoding the text.
 */
package jit.asn1;

import java.io.IOException;
import java.math.BigInteger;

/**
 * OBJECT IDENTIFIER类型
 */
public class DERObjectIdentifier
    extends DERObject
{
    private byte[] bytes;

    private String identifier;

    DERObjectIdentifier(byte[] bytes)
    {
        this.bytes = bytes;
        StringBuffer id = new StringBuffer();
        BigInteger value = BigInteger.ZERO;
        // Each sub-identifier is base-128 with the top bit set on every byte but its last. Seven
        // bits are accumulated per byte, and the value is emitted when a byte without the top bit
        // arrives. For example 0x86 0x48 gives (6 << 7) + 72 = 840. Trailing bytes that never
        // reach such a byte are silently dropped, and empty content yields "".
        for (int i = 0; i != bytes.length; i++)
        {
            value = value.shiftLeft(7).or(BigInteger.valueOf(bytes[i] & 0x7f));
            if ((bytes[i] & 0x80) != 0)
            {
                continue;
            }
            if (id.length() == 0)
            {
                // 第一个子标识符包含前两个弧: 40 * X + Y
                int first = value.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : value.intValue() / 40;
                id.append(first).append('.').append(value.subtract(BigInteger.valueOf(first * 40)));
            }
            else
            {
                id.append('.').append(value);
            }
            value = BigInteger.ZERO;
        }
        identifier = id.toString();
    }

    public static DERObjectIdentifier getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERObjectIdentifier)
        {
            return (DERObjectIdentifier)obj;
        }
        throw new IllegalArgumentException("不是OBJECT IDENTIFIER对象: " + obj.getClass().getName());
    }

    /**
     * 点分形式的标识，如"2.5.4.3"
     */
    public String getId()
    {
        return identifier;
    }

    void encode(DEROutputStream out)
        throws IOException
    {
        out.writeEncoded(OBJECT_IDENTIFIER, bytes);
    }
}
