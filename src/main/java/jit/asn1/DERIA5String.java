/*
 * IA5String read as ISO-8859-1. getInstance also reinterprets implicitly tagged OCTET STRING
 * content as IA5String.
 */
package jit.asn1;

import java.nio.charset.StandardCharsets;

/**
 * IA5String类型
 */
public class DERIA5String
    extends DERCharacterString
    implements DERString
{
    DERIA5String(byte[] bytes)
    {
        super(IA5_STRING, bytes, StandardCharsets.ISO_8859_1);
    }

    public static DERIA5String getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERIA5String)
        {
            return (DERIA5String)obj;
        }
        return new DERIA5String(ASN1OctetString.getInstance(obj).getOctets());
    }
}
