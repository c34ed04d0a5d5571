/*
 * Shared base for the string and time types. It stores the tag and the raw content and decodes
 * text with the subclass's charset on each getString call. encode writes the untouched bytes, so
 * re-encoding is byte-exact even when the text would not round-trip through the charset.
 */
package jit.asn1;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 字符串和时间类型的共同部分：保存原编码内容，按各自的字符集读出文本。
 * 各子类的getInstance也接受隐式标记内容的DEROctetString，按本类型读取其字节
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
