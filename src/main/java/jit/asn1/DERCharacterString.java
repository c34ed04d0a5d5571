package jit.asn1;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 字符串和时间类型的共同部分：保存原编码内容，按各自的字符集读出文本
 */
abstract class DERCharacterString
    extends DERObject
{
    private int tag;

    private byte[] bytes;

    private Charset charset;

    DERCharacterString(int tag, byte[] bytes, Charset charset)
    {
        this.tag = tag;
        this.bytes = bytes;
        this.charset = charset;
    }

    /**
     * 隐式标记的内容以DEROctetString给出，取其字节按本类型读取
     */
    static byte[] contentsOf(Object obj)
    {
        if (obj instanceof DEROctetString)
        {
            return ((DEROctetString)obj).getOctets();
        }
        throw new IllegalArgumentException("对象类型不符: " + obj.getClass().getName());
    }

    public String getString()
    {
        return new String(bytes, charset);
    }

    void encode(DEROutputStream out)
        throws IOException
    {
        out.writeEncoded(tag, bytes);
    }
}
