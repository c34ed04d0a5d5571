/*
 * Concrete SEQUENCE built from a single element or from a vector, copied in the vector's order.
 */
package jit.asn1;

/**
 * DER编码的SEQUENCE
 */
public class DERSequence
    extends ASN1Sequence
{
    /**
     * 只含一个元素的SEQUENCE
     */
    public DERSequence(DEREncodable obj)
    {
        addObject(obj);
    }

    public DERSequence(DEREncodableVector v)
    {
        for (int i = 0; i != v.size(); i++)
        {
            addObject(v.get(i));
        }
    }
}
