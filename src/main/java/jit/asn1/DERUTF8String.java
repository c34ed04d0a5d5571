/*
 * UTF8String decoded with UTF-8. getInstance also reinterprets implicitly tagged OCTET STRING
 * content as UTF-8 text.
 */
package jit.asn1;

import java.nio.charset.StandardCharsets;

/**
 * UTF8String类型
 */
public class DERUTF8String
    extends DERCharacterString
    implements DERString
{
    DERUTF8String(byte[] bytes)
    {
        super(UTF8_STRING, bytes, StandardCharsets.UTF_8);
    }

    public static DERUTF8String getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERUTF8String)
        {
            return (DERUTF8String)obj;
        }
        return new DERUTF8String(ASN1OctetString.getInstance(obj).getOctets());
    }
}
