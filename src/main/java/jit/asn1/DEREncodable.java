/*
 * Lets a value hand back the DER object that represents it for encoding.
 */
package jit.asn1;

public interface DEREncodable
{
    public DERObject getDERObject();
}
