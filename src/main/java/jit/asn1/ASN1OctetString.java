/*
 * Base for OCTET STRING values. Subclasses fill the package-visible content field, getOctets hands
 * those bytes out, and encode writes them back under the OCTET STRING tag.
 */
package jit.asn1;

import java.io.IOException;

/**
 * OCTET STRING类型
 */
public abstract class ASN1OctetString
    extends DERObject
{
    byte[] string;

    public static ASN1OctetString getInstance(Object obj)
    {
        // Null comes back as null. Any other non-octet-string object raises
        // IllegalArgumentException.
        if (obj == null || obj instanceof ASN1OctetString)
        {
            return (ASN1OctetString)obj;
        }
        throw new IllegalArgumentException("不是OCTET STRING对象: " + obj.getClass().getName());
    }

    public byte[] getOctets()
    {
        // Returns the stored array itself, so a caller's changes show in later encodings.
        return string;
    }

    void encode(DEROutputStream out)
        throws IOException
    {
        out.writeEncoded(OCTET_STRING, string);
    }
}
