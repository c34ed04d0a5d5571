/*
 * Writes DER. writeObject asks each DEREncodable for its DERObject, whose encode calls back into
 * writeEncoded (tag byte, length, content) or writeConstructed. writeConstructed first encodes the
 * children into a buffer, so the total length is known before the header is written.
 */
package jit.asn1;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * 把对象按DER编码写入流
 */
public class DEROutputStream
    extends FilterOutputStream
    implements DERTags
{
    public DEROutputStream(OutputStream os)
    {
        super(os);
    }

    /**
     * Passes array writes straight to the wrapped stream. FilterOutputStream's default would write
     * byte by byte.
     */
    public void write(byte[] bytes, int off, int len)
        throws IOException
    {
        out.write(bytes, off, len);
    }

    private void writeLength(int length)
        throws IOException
    {
        // Lengths below 128 take one byte. Longer ones take a count byte followed by the minimal
        // big-endian bytes: 300 (0x012C) gives size 2 and is written as 0x82 0x01 0x2C. write(int)
        // keeps only the low eight bits, so the shifted value needs no mask.
        if (length < 0x80)
        {
            write(length);
            return;
        }
        int size = 1;
        while ((length >>> (8 * size)) != 0)
        {
            size++;
        }
        write(0x80 | size);
        for (int i = (size - 1) * 8; i >= 0; i -= 8)
        {
            write(length >> i);
        }
    }

    void writeEncoded(int tag, byte[] bytes)
        throws IOException
    {
        // The tag always takes exactly one byte.
        write(tag);
        writeLength(bytes.length);
        write(bytes, 0, bytes.length);
    }

    /**
     * 写入构造类型：内容为各元素编码的连接
     */
    void writeConstructed(int tag, Enumeration e)
        throws IOException
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DEROutputStream dOut = new DEROutputStream(bOut);
        while (e.hasMoreElements())
        {
            dOut.writeObject(e.nextElement());
        }
        writeEncoded(tag, bOut.toByteArray());
    }

    public void writeObject(Object obj)
        throws IOException
    {
        if (obj instanceof DEREncodable)
        {
            ((DEREncodable)obj).getDERObject().encode(this);
        }
        else
        {
            // Null and any object that is not DEREncodable end here.
            throw new IOException("对象不能进行DER编码: " + obj);
        }
    }
}
