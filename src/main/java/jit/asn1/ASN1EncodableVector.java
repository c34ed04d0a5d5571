/*
 * Inherits everything from DEREncodableVector and adds no members of its own.
 */
package jit.asn1;

public class ASN1EncodableVector 
    extends DEREncodableVector
{

}
