/*
 * Growable ordered list that collects decoded objects before they become a DERSequence, a DERSet
 * or a tagged object's inner value.
 */
package jit.asn1;

import java.util.Vector;

/**
 * 按顺序保存一组DEREncodable对象
 */
public class DEREncodableVector
{
    private Vector v = new Vector();

    public void add(DEREncodable obj)
    {
        v.addElement(obj);
    }

    public DEREncodable get(int i)
    {
        return (DEREncodable)v.elementAt(i);
    }

    public int size()
    {
        return v.size();
    }
}
