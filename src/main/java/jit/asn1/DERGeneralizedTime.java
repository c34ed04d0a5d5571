/*
 * GeneralizedTime whose content is read as ISO-8859-1 text. getTime returns that text unparsed, so
 * no date check happens here. getInstance also accepts implicitly tagged content.
 */
package jit.asn1;

import java.nio.charset.StandardCharsets;

/**
 * GeneralizedTime类型
 */
public class DERGeneralizedTime
    extends DERCharacterString
{
    DERGeneralizedTime(byte[] bytes)
    {
        super(GENERALIZED_TIME, bytes, StandardCharsets.ISO_8859_1);
    }

    public static DERGeneralizedTime getInstance(Object obj)
    {
        if (obj == null || obj instanceof DERGeneralizedTime)
        {
            return (DERGeneralizedTime)obj;
        }
        return new DERGeneralizedTime(ASN1OctetString.getInstance(obj).getOctets());
    }

    /**
     * 编码中的时间文本，如"20250101000000Z"
     */
    public String getTime()
    {
        return getString();
    }
}
