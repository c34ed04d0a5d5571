/*
 * UTCTime read as ISO-8859-1 text. getTime returns the text as encoded, without parsing the
 * two-digit year. getInstance also accepts implicitly tagged content.
 */
package jit.asn1;

import java.nio.charset.StandardCharsets;

/**
 * UTCTime类型
 */
public class DERUTCTime
    extends DERCharacterString
{
    DERUTCTime(byte[] bytes)
    {
        super(UTC_TIME, bytes, StandardCharsets.ISO_8859_1);
    }

    public static DERUTCTime getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERUTCTime)
        {
            return (DERUTCTime)obj;
        }
        return new DERUTCTime(ASN1OctetString.getInstance(obj).getOctets());
    }

    /**
     * 编码中的时间文本，如"250101000000Z"
     */
    public String getTime()
    {
        return getString();
    }
}
