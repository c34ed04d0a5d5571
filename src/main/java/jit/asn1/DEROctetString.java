/*
 * Concrete OCTET STRING that stores the given array as is. The reader also uses it to carry
 * primitive tagged content.
 */
package jit.asn1;

/**
 * DER编码的OCTET STRING，也用来保存隐式标记的内容
 */
public class DEROctetString
    extends ASN1OctetString
{
    public DEROctetString(byte[] string)
    {
        this.string = string;
    }
}
