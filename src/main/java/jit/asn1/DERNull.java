/*
 * NULL value that always encodes as tag 0x05 with empty content.
 */
package jit.asn1;

import java.io.IOException;

/**
 * NULL类型
 */
public class DERNull
    extends ASN1Null
{
    void encode(DEROutputStream out)
        throws IOException
    {
        out.writeEncoded(NULL, new byte[0]);
    }
}
