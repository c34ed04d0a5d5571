/*
 * BMPString whose content bytes are read as big-endian UTF-16. getInstance also takes implicitly
 * tagged content held in an OCTET STRING and reads its bytes as BMPString.
 */
package jit.asn1;

import java.nio.charset.StandardCharsets;

/**
 * BMPString类型
 */
public class DERBMPString
    extends DERCharacterString
    implements DERString
{
    DERBMPString(byte[] bytes)
    {
        super(BMP_STRING, bytes, StandardCharsets.UTF_16BE);
    }

    public static DERBMPString getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERBMPString)
        {
            return (DERBMPString)obj;
        }
        return new DERBMPString(ASN1OctetString.getInstance(obj).getOctets());
    }
}
