/*
 * Concrete SET filled from a vector in that vector's order, with no sorting.
 */
package jit.asn1;

/**
 * DER编码的SET
 */
public class DERSet
    extends ASN1Set
{
    public DERSet(DEREncodableVector v)
    {
        for (int i = 0; i != v.size(); i++)
        {
            addObject(v.get(i));
        }
    }
}
