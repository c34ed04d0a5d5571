/*
 * Holder for the elements of a SET, kept in insertion order rather than sorted. encode therefore
 * writes the elements back exactly as they were read or added.
 */
package jit.asn1;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * SET类型，元素按编码中的顺序保存
 */
public abstract class ASN1Set
    extends DERObject
{
    private Vector set = new Vector();

    public static ASN1Set getInstance(Object obj)
    {
        if (obj == null || obj instanceof ASN1Set)
        {
            return (ASN1Set)obj;
        }
        throw new IllegalArgumentException("不是SET对象: " + obj.getClass().getName());
    }

    protected void addObject(DEREncodable obj)
    {
        set.addElement(obj);
    }

    public Enumeration getObjects()
    {
        return set.elements();
    }

    void encode(DEROutputStream out)
        throws IOException
    {
        // The tag byte is 0x31 (0x11 | 0x20).
        out.writeConstructed(SET | CONSTRUCTED, getObjects());
    }
}
