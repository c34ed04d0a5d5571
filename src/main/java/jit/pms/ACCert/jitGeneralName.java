/*
 * Decodes one tagged GeneralName into a string, choosing the decoding by its tag number. Tags 1, 2
 * and 6 are read as IA5 strings and tag 7 as raw octets. Tag 0 goes through ParseAnotherName, and
 * tag 4 goes through ParseName, which flattens a directory name into comma-joined DN text. Tags 3,
 * 5 and 8 yield null, and any other tag is an error. The only state is the tagged object given at
 * construction, so getName can be called repeatedly.
 */
package jit.pms.ACCert;

import java.util.ArrayList;
import java.util.Enumeration;

import jit.asn1.ASN1OctetString;
import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1Set;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DERBMPString;
import jit.asn1.DERBitString;
import jit.asn1.DERIA5String;
import jit.asn1.DERObject;
import jit.asn1.DERObjectIdentifier;
import jit.asn1.DEROctetString;
import jit.asn1.DERPrintableString;
import jit.asn1.DERTaggedObject;
import jit.asn1.DERUTF8String;
import jit.asn1.DERVisibleString;

/**
 * <p>
 * jitGeneralName类
 * 
 */
public class jitGeneralName {

    /**
     * Set only by the constructor; if it is null, getName throws.
     */
    private ASN1TaggedObject tag = null;

    /**
     * 
     * 用一个编码的GeneralName来初始化解码类
     * 
     * @param tag
     *            ASN1TaggedObject
     */
    protected jitGeneralName(ASN1TaggedObject tag) {
        this.tag = tag;
    }

    /**
     * 获取名称
     * 
     * @return String 名称
     * @throws ACCertException
     */
    public String getName() throws ACCertException {
        // A null tag fails at once with an ACCertException instead of a NullPointerException from
        // getTagNo.
        if (tag == null) {
            throw new ACCertException("参数错误",
                    "jit.pms.ACCert.jitGeneralName.getName()", "输入的参数为空");
        }
        String resStr = null;
        // Only tags 0 to 8 are accepted. A tag outside that range throws, while an accepted tag
        // with no decoder leaves resStr as null.
        switch (tag.getTagNo()) {
        case 0: {
            // The cast expects the other name as a sequence of a type identifier followed by its
            // value.
            ASN1Sequence otherName = (ASN1Sequence) tag.getObject();
            resStr = ParseAnotherName(otherName);
            break;
        }
        case 1: {
            // getInstance takes the tagged object's content and yields its IA5 text. The same form
            // serves the email, DNS name and URI tags.
            DERIA5String rfc822Name = DERIA5String.getInstance(tag.getObject());
            resStr = rfc822Name.getString();
            break;
        }

        case 2: {
            DERIA5String dNSName = DERIA5String.getInstance(tag.getObject());
            resStr = dNSName.getString();
            break;
        }
        case 3:
            break;

        case 4: {
            // The inner object is handed to ParseName, which returns null when none of its
            // attributes are of the six DN types it keeps.
            DERObject directoryName = tag.getObject();
            resStr = ParseName(directoryName);
            break;
        }
        case 5:
            break;
        case 6: {
            DERIA5String uniformResourceIdentifier = DERIA5String
                    .getInstance(tag.getObject());
            resStr = uniformResourceIdentifier.getString();
            break;
        }
        case 7: {
            DEROctetString iPAddress = (DEROctetString) tag.getObject();
            // The address bytes become a String through the platform default charset, not dotted
            // numbers. For example, the four bytes of an IPv4 address come back as four
            // characters.
            resStr = new String(iPAddress.getOctets());
            break;
        }
        case 8:
            break;
        default:
            throw new ACCertException("IllegalArgumentException",
                    "jit.pms.ACCert.jitGeneralName.getName()", "证书结构错误");
        }
        return resStr;
    }

    /**
     * 新型名称中, OtherName是从内部扩展的名称类型的集合。除此之外，该字段、电子邮件和主机名被定义为直接字符串， URI使用IA5String。
     * OtherName域包括1个OBJECT IDENTIFIER和1个在0标签下可以携带一个多种类型数据的值
     * 
     * @param seq
     *            ASN1Sequence
     * @return String
     * @throws ACCertException
     */
    private String ParseAnotherName(ASN1Sequence seq) throws ACCertException {
        // Only the value at index 1 is examined. The identifier at index 0 is never read, so two
        // other-name types with the same value give the same string.
        if (seq == null) {
            throw new ACCertException("参数为空",
                    "jit.pms.ACCert.jitGeneralName.getName()", "证书结构错误");
        }
        // The value may sit directly at index 1 in one of six types. BIT STRING and OCTET STRING
        // are rendered with toString, the others with getString.
        if (seq.getObjectAt(1) instanceof DERUTF8String) {
            DERUTF8String value = DERUTF8String.getInstance(seq.getObjectAt(1));
            return value.getString();
        } else if (seq.getObjectAt(1) instanceof DERBitString) {
            DERBitString value = DERBitString.getInstance(seq.getObjectAt(1));
            return value.toString();
        } else if (seq.getObjectAt(1) instanceof DERBMPString) {
            DERBMPString value = DERBMPString.getInstance(seq.getObjectAt(1));
            return value.getString();
        } else if (seq.getObjectAt(1) instanceof DERIA5String) {
            DERIA5String value = DERIA5String.getInstance(seq.getObjectAt(1));
            return value.getString();
        } else if (seq.getObjectAt(1) instanceof DEROctetString) {
            ASN1OctetString value = ASN1OctetString.getInstance(seq
                    .getObjectAt(1));
            return value.toString();
        } else if (seq.getObjectAt(1) instanceof DERVisibleString) {
            DERVisibleString value = DERVisibleString.getInstance(seq
                    .getObjectAt(1));
            return value.getString();
        } else if (seq.getObjectAt(1) instanceof DERTaggedObject) {
            DERTaggedObject tag = (DERTaggedObject) seq.getObjectAt(1);
            switch (tag.getTagNo()) {
            case 0: {
                if (tag.getObject() instanceof DERUTF8String) {
                    DERUTF8String value = DERUTF8String.getInstance(tag
                            .getObject());
                    return value.getString();
                } else if (tag.getObject() instanceof DERBitString) {
                    DERBitString value = DERBitString.getInstance(tag
                            .getObject());
                    return value.toString();
                } else if (tag.getObject() instanceof DERBMPString) {
                    DERBMPString value = DERBMPString
                            .getInstance(tag.getObject());
                    return value.getString();
                } else if (tag.getObject() instanceof DERIA5String) {
                    DERIA5String value = DERIA5String
                            .getInstance(tag.getObject());
                    return value.getString();
                } else if (tag.getObject() instanceof DEROctetString) {
                    ASN1OctetString value = ASN1OctetString.getInstance(tag
                            .getObject());
                    return value.toString();
                } else if (tag.getObject() instanceof DERVisibleString) {
                    DERVisibleString value = DERVisibleString.getInstance(tag
                            .getObject());
                    return value.getString();
                }
            }
            // Case 0 falls through here when the inner value is none of the six types, and both
            // paths end at the null return below.
            default:
                break;

            }
        }
        // Null means the value's type was not one of those tested.
        return null;
    }

    /**
     * 解析Name
     * 
     * @param derin
     *            DERObject
     * @return String
     */
    private String ParseName(DERObject derin) {

        ASN1Sequence seq = null;

        if (!(derin instanceof DERTaggedObject)) {
            seq = ASN1Sequence.getInstance(derin);
        }

        // result collects ",TYPE=value" pieces, and the leading comma is dropped before returning.
        String result = "";
        // Each entry pairs a dotted OID string with the attribute's text value, kept in encoding
        // order.
        ArrayList<String[]> t_vList = new ArrayList<String[]>();

        // A Name is a sequence of RDN sets, each holding one or more type-and-value sequences.
        // Multi-valued RDNs are flattened into the same list.
        Enumeration objects = seq.getObjects();
        while (objects.hasMoreElements()) {

            // The casts expect every element to be a SET of SEQUENCEs; any other structure throws
            // ClassCastException.
            ASN1Set RDNSet = (ASN1Set) objects.nextElement();
            Enumeration enumSet = RDNSet.getObjects();
            while (enumSet.hasMoreElements()) {
                ASN1Sequence t_v = (ASN1Sequence) enumSet.nextElement();
                String[] attType = new String[2]; // String[0]为属性类型，
                // String[1]为属性值
                if (t_v.getObjectAt(1) instanceof DERPrintableString) {
                    attType[0] = DERObjectIdentifier.getInstance(
                            t_v.getObjectAt(0)).getId();
                    attType[1] = DERPrintableString.getInstance(
                            t_v.getObjectAt(1)).getString();
                    t_vList.add(attType);
                }
                if (t_v.getObjectAt(1) instanceof DERBitString) {
                    attType[0] = DERObjectIdentifier.getInstance(
                            t_v.getObjectAt(0)).getId();
                    attType[1] = DERBitString
                            .getInstance(t_v.getObjectAt(1)).toString();
                    t_vList.add(attType);
                }

                if (t_v.getObjectAt(1) instanceof DERUTF8String) {
                    attType[0] = DERObjectIdentifier.getInstance(
                            t_v.getObjectAt(0)).getId();
                    attType[1] = DERUTF8String.getInstance(
                            t_v.getObjectAt(1)).getString();
                    t_vList.add(attType);
                }

                if (t_v.getObjectAt(1) instanceof DERBMPString) {
                    attType[0] = DERObjectIdentifier.getInstance(
                            t_v.getObjectAt(0)).getId();
                    attType[1] = DERBMPString
                            .getInstance(t_v.getObjectAt(1)).getString();
                    t_vList.add(attType);
                }

                if (t_v.getObjectAt(1) instanceof DERIA5String) {
                    attType[0] = DERObjectIdentifier.getInstance(
                            t_v.getObjectAt(0)).getId();
                    attType[1] = DERIA5String.getInstance(
                            t_v.getObjectAt(1)).getString();
                    t_vList.add(attType);
                }
                if (t_v.getObjectAt(1) instanceof DEROctetString) {
                    attType[0] = DERObjectIdentifier.getInstance(
                            t_v.getObjectAt(0)).getId();
                    attType[1] = DEROctetString.getInstance(
                            t_v.getObjectAt(1)).toString();
                    t_vList.add(attType);
                }
                if (t_v.getObjectAt(1) instanceof DERVisibleString) {
                    attType[0] = DERObjectIdentifier.getInstance(
                            t_v.getObjectAt(0)).getId();
                    attType[1] = DERVisibleString.getInstance(
                            t_v.getObjectAt(1)).getString();
                    t_vList.add(attType);
                }
            }

        }

        // The DN is built only in list order and only from the CN, O, OU, L, S and C types.
        // Attributes of other types are left out.
        if (t_vList.size() != 0) {
            for (int i = 0; i < t_vList.size(); i++) {
                String[] typeValue = t_vList.get(i);
                if (typeValue[0].equals(X509AttrType.commonName))
                    result += ",CN=" + typeValue[1];
                if (typeValue[0].equals(X509AttrType.organizationName))
                    result += ",O=" + typeValue[1];
                if (typeValue[0].equals(X509AttrType.organizationalUnitName))
                    result += ",OU=" + typeValue[1];
                if (typeValue[0].equals(X509AttrType.localityName))
                    result += ",L=" + typeValue[1];
                if (typeValue[0].equals(X509AttrType.stateOrProvinceName))
                    result += ",S=" + typeValue[1];
                if (typeValue[0].equals(X509AttrType.countryName))
                    result += ",C=" + typeValue[1];
            }
        }
        // Example: entries for CN=test and C=CN build ",CN=test,C=CN", which is returned as
        // "CN=test,C=CN". If no entry matched the six types, the empty result becomes null.
        return result.length() == 0 ? null : result.substring(1);
    }

}
