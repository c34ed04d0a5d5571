/*
 * Single-byte tag values for the universal types. CONSTRUCTED is OR-ed onto SEQUENCE and SET, and
 * TAGGED marks the context-specific class, so [1] constructed is 0x80 | 0x20 | 1 = 0xA1. The
 * reader has no case for BOOLEAN and keeps it as DERUnknownTag.
 */
package jit.asn1;

/**
 * DER编码中用到的标记值
 */
public interface DERTags
{
    public static final int BOOLEAN             = 0x01;
    public static final int INTEGER             = 0x02;
    public static final int BIT_STRING          = 0x03;
    public static final int OCTET_STRING        = 0x04;
    public static final int NULL                = 0x05;
    public static final int OBJECT_IDENTIFIER   = 0x06;
    public static final int ENUMERATED          = 0x0a;
    public static final int UTF8_STRING         = 0x0c;
    public static final int SEQUENCE            = 0x10;
    public static final int SET                 = 0x11;
    public static final int PRINTABLE_STRING    = 0x13;
    public static final int IA5_STRING          = 0x16;
    public static final int UTC_TIME            = 0x17;
    public static final int GENERALIZED_TIME    = 0x18;
    public static final int VISIBLE_STRING      = 0x1a;
    public static final int BMP_STRING          = 0x1e;

    /**
     * These two are flag bits combined with a tag number, not tags of their own.
     */
    public static final int CONSTRUCTED         = 0x20;
    public static final int TAGGED              = 0x80;
}
