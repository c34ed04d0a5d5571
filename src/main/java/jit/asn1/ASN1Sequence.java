/*
 * Ordered holder for the elements of a SEQUENCE. Subclasses add elements through addObject, and
 * readers walk them by index or by enumeration. encode writes them back in insertion order as one
 * constructed element, so decoding and re-encoding keeps the element order exactly.
 */
package jit.asn1;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * SEQUENCE类型，按顺序保存其中的元素
 */
public abstract class ASN1Sequence
    extends DERObject
{
    private Vector seq = new Vector();

    public static ASN1Sequence getInstance(Object obj)
    {
        if (obj == null || obj instanceof ASN1Sequence)
        {
            return (ASN1Sequence)obj;
        }
        throw new IllegalArgumentException("不是SEQUENCE对象: " + obj.getClass().getName());
    }

    protected void addObject(DEREncodable obj)
    {
        seq.addElement(obj);
    }

    public Enumeration getObjects()
    {
        return seq.elements();
    }

    public DEREncodable getObjectAt(int index)
    {
        // An index outside 0..size()-1 makes the underlying Vector throw
        // ArrayIndexOutOfBoundsException.
        return (DEREncodable)seq.elementAt(index);
    }

    public int size()
    {
        return seq.size();
    }

    void encode(DEROutputStream out)
        throws IOException
    {
        // The tag byte is 0x30 (0x10 | 0x20). writeConstructed concatenates each element's own
        // encoding to form the content.
        out.writeConstructed(SEQUENCE | CONSTRUCTED, getObjects());
    }
}
