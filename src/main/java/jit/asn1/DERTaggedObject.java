/*
 * Context-specific element that keeps its raw content and constructed flag, so encode reproduces
 * it exactly while getObject offers a decoded view.
 */
package jit.asn1;

import java.io.IOException;

/**
 * DER编码的上下文标记对象，保留原内容以便按原样写回
 */
public class DERTaggedObject
    extends ASN1TaggedObject
{
    private boolean constructed;

    private byte[] contents;

    DERTaggedObject(int tagNo, boolean constructed, byte[] contents)
        throws IOException
    {
        this.tagNo = tagNo;
        this.constructed = constructed;
        this.contents = contents;
        // Primitive content cannot be typed without knowing the implicit type. It is wrapped as an
        // OCTET STRING, which the typed getInstance methods later reinterpret.
        if (!constructed)
        {
            obj = new DEROctetString(contents);
            return;
        }
        DEREncodableVector v = DERInputStream.readAll(contents);
        // A single child becomes the inner object directly. Zero or several children become a
        // DERSequence, so empty content gives an empty sequence.
        if (v.size() == 1)
        {
            obj = v.get(0).getDERObject();
        }
        else
        {
            obj = new DERSequence(v);
        }
    }

    void encode(DEROutputStream out)
        throws IOException
    {
        // Rebuilds the header byte: [0] constructed gives 0x80 | 0x20 | 0 = 0xA0.
        out.writeEncoded(TAGGED | (constructed ? CONSTRUCTED : 0) | tagNo, contents);
    }
}
