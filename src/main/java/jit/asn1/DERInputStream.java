/*
 * Decodes DER from a stream one element at a time. readObject reads a single-byte tag, then the
 * length, then the whole content, and maps the tag to a typed object. SEQUENCE and SET content is
 * decoded recursively through readAll, and context-specific elements go to DERTaggedObject, which
 * calls readAll again for constructed content. Only single-byte tags and definite lengths of at
 * most four length bytes are accepted.
 */
package jit.asn1;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从流中读取DER编码的对象
 */
public class DERInputStream
    extends FilterInputStream
    implements DERTags
{
    public DERInputStream(InputStream is)
    {
        super(is);
    }

    /**
     * 读取编码中的全部对象
     */
    static DEREncodableVector readAll(byte[] bytes)
        throws IOException
    {
        // Reads until readObject returns null at the end of the array. A trailing partial element
        // raises EOFException instead of being dropped.
        DERInputStream in = new DERInputStream(new ByteArrayInputStream(bytes));
        DEREncodableVector v = new DEREncodableVector();
        DERObject obj;
        while ((obj = in.readObject()) != null)
        {
            v.add(obj);
        }
        return v;
    }

    private int readLength()
        throws IOException
    {
        // Short form: a first byte below 0x80 is the length itself, so 0x05 means 5.
        int length = read();
        if (length < 0)
        {
            throw new EOFException("读取长度时到达流末尾");
        }
        if (length == 0x80)
        {
            throw new IOException("不支持不定长编码");
        }
        if (length > 0x80)
        {
            // Long form: the low seven bits count the length bytes that follow. For example 0x82
            // 0x01 0x00 gives (1 << 8) + 0 = 256.
            int size = length & 0x7f;
            if (size > 4)
            {
                throw new IOException("长度编码过长: " + size);
            }
            length = 0;
            for (int i = 0; i < size; i++)
            {
                int next = read();
                if (next < 0)
                {
                    throw new EOFException("读取长度时到达流末尾");
                }
                length = (length << 8) + next;
            }
            // With four length bytes and the top bit set, the int shift overflows to a negative
            // value. For example 0x84 0x80 0x00 0x00 0x00 is rejected here.
            if (length < 0)
            {
                throw new IOException("长度为负数");
            }
        }
        return length;
    }

    private void readFully(byte[] bytes)
        throws IOException
    {
        int off = 0;
        // read may return fewer bytes than asked, so the loop repeats until the array is full. A
        // -1 part-way raises EOFException.
        while (off < bytes.length)
        {
            int n = read(bytes, off, bytes.length - off);
            if (n < 0)
            {
                throw new EOFException("读取内容时到达流末尾");
            }
            off += n;
        }
    }

    /**
     * 读取下一个对象，流已结束时返回null
     */
    public DERObject readObject()
        throws IOException
    {
        // A null return happens only when the stream ends cleanly between elements. An end inside
        // an element raises EOFException from readLength or readFully instead.
        int tag = read();
        if (tag == -1)
        {
            return null;
        }
        // Low five bits all set marks the multi-byte tag-number form.
        if ((tag & 0x1f) == 0x1f)
        {
            throw new IOException("不支持多字节标记");
        }
        // The whole content is buffered before the type is known, and its size comes straight from
        // the decoded length.
        byte[] bytes = new byte[readLength()];
        readFully(bytes);

        // Top two bits 10 select the context-specific class. The low five bits give the tag number
        // and 0x20 the constructed flag, so 0xA0 is [0] constructed and 0x81 is [1] primitive.
        // Application and private class tags fall through to the switch and become DERUnknownTag.
        if ((tag & 0xc0) == TAGGED)
        {
            return new DERTaggedObject(tag & 0x1f, (tag & CONSTRUCTED) != 0, bytes);
        }
        // The match is on the whole tag byte. A constructed OCTET STRING (0x24) or a primitive
        // SEQUENCE (0x10) therefore lands in default.
        switch (tag)
        {
        case SEQUENCE | CONSTRUCTED:
            return new DERSequence(readAll(bytes));
        case SET | CONSTRUCTED:
            return new DERSet(readAll(bytes));
        case INTEGER:
            return new DERInteger(bytes);
        case ENUMERATED:
            return new DEREnumerated(bytes);
        case BIT_STRING:
            return new DERBitString(bytes);
        case OCTET_STRING:
            return new DEROctetString(bytes);
        case NULL:
            // Any NULL content bytes are read and discarded, and re-encoding writes an empty
            // content.
            return new DERNull();
        case OBJECT_IDENTIFIER:
            return new DERObjectIdentifier(bytes);
        case UTF8_STRING:
            return new DERUTF8String(bytes);
        case PRINTABLE_STRING:
            return new DERPrintableString(bytes);
        case IA5_STRING:
            return new DERIA5String(bytes);
        case VISIBLE_STRING:
            return new DERVisibleString(bytes);
        case BMP_STRING:
            return new DERBMPString(bytes);
        case UTC_TIME:
            return new DERUTCTime(bytes);
        case GENERALIZED_TIME:
            return new DERGeneralizedTime(bytes);
        default:
            // BOOLEAN等其他类型按原编码保留
            return new DERUnknownTag(tag, bytes);
        }
    }
}
