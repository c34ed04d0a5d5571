/*
 * Keeps any element the reader has no type for as its tag byte and raw content, so it is written
 * back unchanged.
 */
package jit.asn1;

import java.io.IOException;

/**
 * 未单独解析的类型(如BOOLEAN)，按原标记和内容保留
 */
public class DERUnknownTag
    extends DERObject
{
    private int tag;

    private byte[] data;

    DERUnknownTag(int tag, byte[] data)
    {
        this.tag = tag;
        this.data = data;
    }

    void encode(DEROutputStream out)
        throws IOException
    {
        out.writeEncoded(tag, data);
    }
}
