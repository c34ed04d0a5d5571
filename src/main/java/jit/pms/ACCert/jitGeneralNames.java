/*
 * Turns a GeneralNames value into a string array: the input is held as a sequence, and each tagged
 * element is decoded with jitGeneralName. A single tagged name is wrapped into a one-element
 * sequence, so both input forms take the same path.
 */
package jit.pms.ACCert;

import java.util.ArrayList;
import java.util.Enumeration;

import jit.asn1.ASN1Sequence;
import jit.asn1.ASN1TaggedObject;
import jit.asn1.DEREncodable;
import jit.asn1.DERSequence;
import jit.asn1.DERTaggedObject;

/**
 * <p>
 * jitGeneralNames类
 * 
 */

public class jitGeneralNames {

    private ASN1Sequence seq = null;

    /**
     * 用一个编码的GeneralNames来初始化解码类
     * 
     * @param obj
     *            DEREncodable
     */
    protected jitGeneralNames(DEREncodable obj) {
        // Any other input leaves seq null, so a later getNames call throws ACCertException.
        if (obj instanceof ASN1Sequence) {
            seq = (ASN1Sequence) obj;
        }
        /** 若被标记，则将其包装为DERSequence */
        else if (obj instanceof DERTaggedObject) {
            seq = new DERSequence(obj);
        } else {
            System.out.println("出错");
        }
    }

    /**
     * 获取GeneralNames数组
     * 
     * @return String[] GeneralNames数组
     * @throws ACCertException
     */
    public String[] getNames() throws ACCertException {
        if (seq == null) {
            throw new ACCertException("参数错误",
                    "jit.pms.ACCert.jitGeneralNames.getNames()", "输入的参数为空");
        } else {
            // Every element is expected to be a tagged object, and each one is cast as it is read.
            Enumeration<ASN1TaggedObject> objects = seq.getObjects();
            ArrayList<String> nameList = new ArrayList<String>();
            String[] names = null;
            while (objects.hasMoreElements()) {
                ASN1TaggedObject generalName = objects.nextElement();
                if (generalName == null) {
                    throw new ACCertException("证书结构错误",
                            "jit.pms.ACCert.jitGeneralNames.getNames()",
                            "GeneralNames中缺少必须项");
                }
                jitGeneralName name = new jitGeneralName(generalName);
                // Null names from undecoded tags are kept in the list, so positions follow the
                // encoded order.
                nameList.add(name.getName());
            }
            // An empty sequence gives null, never a zero-length array.
            if (nameList.size() != 0) {
                names = new String[nameList.size()];
                nameList.toArray(names);
            }
            return names;
        }
    }
}
