/*
 * PrintableString read as ISO-8859-1. getInstance also turns implicitly tagged OCTET STRING
 * content into this type without checking its characters.
 */
package jit.asn1;

import java.nio.charset.StandardCharsets;

/**
 * PrintableString类型
 */
public class DERPrintableString
    extends DERCharacterString
    implements DERString
{
    DERPrintableString(byte[] bytes)
    {
        super(PRINTABLE_STRING, bytes, StandardCharsets.ISO_8859_1);
    }

    public static DERPrintableString getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERPrintableString)
        {
            return (DERPrintableString)obj;
        }
        return new DERPrintableString(ASN1OctetString.getInstance(obj).getOctets());
    }
}
