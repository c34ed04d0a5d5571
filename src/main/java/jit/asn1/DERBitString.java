/*
 * BIT STRING kept as its raw content, including the leading unused-bit count. getBytes drops that
 * byte, and encode writes the content unchanged.
 */
package jit.asn1;

import java.io.IOException;

/**
 * BIT STRING类型，编码的第一个字节为末尾未用的位数
 */
public class DERBitString
    extends DERObject
{
    private byte[] bytes;

    DERBitString(byte[] bytes)
    {
        this.bytes = bytes;
    }

    /**
     * 也接受隐式标记内容的DEROctetString
     */
    public static DERBitString getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERBitString)
        {
            return (DERBitString)obj;
        }
        return new DERBitString(ASN1OctetString.getInstance(obj).getOctets());
    }

    /**
     * 位串的字节，不含未用位数
     */
    public byte[] getBytes()
    {
        // Copies everything after the first byte: content {0x00, 0xAB, 0xCD} gives {0xAB, 0xCD}.
        // Empty content gives an empty array instead of a negative size. Unused trailing bits are
        // not masked off.
        byte[] data = new byte[bytes.length == 0 ? 0 : bytes.length - 1];
        System.arraycopy(bytes, bytes.length - data.length, data, 0, data.length);
        return data;
    }

    void encode(DEROutputStream out)
        throws IOException
    {
        out.writeEncoded(BIT_STRING, bytes);
    }
}
