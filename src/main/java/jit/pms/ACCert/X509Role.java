/*
 * Decodes a role structure held as a sequence of context-tagged items. Tag 0 carries the role
 * authority as GeneralNames, and tag 1 carries the role name as one GeneralName. Each getter scans
 * the sequence for its own tag and hands the decoding to jitGeneralNames or jitGeneralName.
 */
package jit.pms.ACCert;

import jit.asn1.ASN1Sequence;
import jit.asn1.DERTaggedObject;

/**
 * X509Role 角色结构解码类
 */

public class X509Role {

    private ASN1Sequence mSeq = null;

    /**
     * 
     * 用一个编码的Role来初始化解码类
     * 
     * @param seq
     *            ASN1Sequence
     */
    protected X509Role(ASN1Sequence seq) {
        this.mSeq = seq;
    }

    /**
     * 获取角色权威信息
     * 
     * @return String[] 角色权威信息
     * @throws ACCertException
     */
    public String[] getRoleAuthority() throws ACCertException {
        String[] authorities = null;
        if (mSeq == null) {
            throw new ACCertException("参数错误",
                    "jit.pms.ACCert.X509Role.getRoleAuthority()", "输入参数为空");
        }
        // A one-item sequence is taken to hold only the name, so no authority is returned.
        if (mSeq.size() == 1)
            return null;
        for (int i = 0; i < mSeq.size(); i++) {
            DERTaggedObject tag = (DERTaggedObject) mSeq.getObjectAt(i);
            // Items with any other tag are skipped. If tag 0 appeared more than once, the last one
            // would win.
            switch (tag.getTagNo()) {
            case 0: {
                jitGeneralNames gn = new jitGeneralNames(tag.getObject());
                authorities = gn.getNames();
                break;
            }
            }
        }
        return authorities;
    }

    /**
     * 获取角色名称
     * 
     * @return String 角色名称
     * @throws ACCertException
     */
    public String getRoleName() throws ACCertException {
        if (mSeq == null) {
            throw new ACCertException("参数错误",
                    "jit.pms.ACCert.X509Role.getRoleAuthority()", "输入参数为空");
        }
        if (mSeq.size() < 1) {
            throw new ACCertException("证书结构错误",
                    "jit.pms.ACCert.X509Role.getRoleAuthority()", "证书缺少必须项");
        }
        // Returns at the first tag 1 found. Its inner object is cast to a tagged GeneralName, and
        // null is returned when no tag 1 exists.
        for (int i = 0; i < mSeq.size(); i++) {
            DERTaggedObject tag = (DERTaggedObject) mSeq.getObjectAt(i);
            switch (tag.getTagNo()) {
            case 1: {
                DERTaggedObject generalName = (DERTaggedObject) tag.getObject();
                jitGeneralName name = new jitGeneralName(generalName);
                return name.getName();
            }
            }
        }
        return null;
    }
}
