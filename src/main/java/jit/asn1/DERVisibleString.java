/*
 * VisibleString read as ISO-8859-1. getInstance also turns implicitly tagged OCTET STRING content
 * into this type without checking its characters.
 */
package jit.asn1;

import java.nio.charset.StandardCharsets;

/**
 * VisibleString类型
 */
public class DERVisibleString
    extends DERCharacterString
    implements DERString
{
    DERVisibleString(byte[] bytes)
    {
        super(VISIBLE_STRING, bytes, StandardCharsets.ISO_8859_1);
    }

    public static DERVisibleString getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERVisibleString)
        {
            return (DERVisibleString)obj;
        }
        return new DERVisibleString(ASN1OctetString.getInstance(obj).getOctets());
    }
}
