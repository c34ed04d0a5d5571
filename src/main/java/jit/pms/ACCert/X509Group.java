/*
 * Wraps one encoded group sequence and passes it to IetfAttrSyntax for decoding. The wrapper holds
 * only that sequence and does no parsing of its own.
 */
package jit.pms.ACCert;

import jit.asn1.ASN1Sequence;

/**
 * 
 * X509Group 组结构解码类
 * 
 */

public class X509Group {

    private ASN1Sequence mSeq = null;

    /**
     * 
     * 用一个编码的Group来初始化解码类
     * 
     * @param seq
     *            ASN1Sequence
     */
    protected X509Group(ASN1Sequence seq) {
        mSeq = seq;
    }

    /**
     * 返回包含的组内容
     * 
     * @return IetfAttrSyntax 包含的组内容
     * @throws ACCertException
     */
    public IetfAttrSyntax getValue() throws ACCertException {
        // A null sequence is reported as an ACCertException instead of being passed on.
        if (mSeq == null)
            throw new ACCertException("参数错误", "jit.pms.ACCert.X509Group.getValue()",
                    "输入参数为空");
        return new IetfAttrSyntax(mSeq);
    }
}
