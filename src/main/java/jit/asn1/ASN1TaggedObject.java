/*
 * Holds the tag number and the decoded inner object of a context-specific element. Subclasses set
 * both package-visible fields.
 */
package jit.asn1;

/**
 * 上下文标记[n]的对象
 */
public abstract class ASN1TaggedObject
    extends DERObject
{
    int tagNo;

    DERObject obj;

    public int getTagNo()
    {
        return tagNo;
    }

    /**
     * 标记内的对象：基本编码时为内容的DEROctetString；构造编码时，只含一个元素即为该元素，
     * 否则为由全部元素组成的DERSequence
     */
    public DERObject getObject()
    {
        return obj;
    }
}
