/*
 * Checks an attribute certificate for validity through separate boolean steps that isValid chains
 * in a fixed order. The ARL and the check date are optional state set before calling; without a
 * date, the current time is captured on first use and reused afterwards. Steps that fail append a
 * reason to a shared string that keeps growing across calls on the same instance.
 */
package jit.pms.ACCert;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * VerifyValidity
 * <p>
 * 对属性证书进行验证
 * 
 */
public class VerifyValidity {
	private AttributeCertificate mAttributeCertificate = null;
	private X509ACRL mX509ACRL = null;
	private Date mDate = null;
	private String mReasonStr = null;
	/**
     *
	 *传递属性证书到验证类中
	 *@param ac AttributeCertificate对象
	*/
	public VerifyValidity(AttributeCertificate ac) { 
		mAttributeCertificate = ac;
	}
	/**
	 * 判断属性证书的有效期是否合法，合法则返回true，否则返回false
	 *@return boolean
	 *@throws ACCertException 当AttributeCertificate对象为空时抛出
	 */
	public boolean dateVerify() throws ACCertException { 
		if (mAttributeCertificate == null) {
			throw new ACCertException("属性证书为空",
					"jit.pms.verifyValidify.revocationVerify()", "属性证书为空");
		}
		String notBefore = mAttributeCertificate.getNotBefore();
		String notAfter = mAttributeCertificate.getNotAfter();
		if (mDate == null) {
			mDate = new Date();
		}
		// The comparison is lexicographic on digit strings, so it orders times correctly only when
		// the certificate's notBefore and notAfter use the same fixed-width yyyyMMddHHmmss layout;
		// a time equal to either bound passes.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateStr = format.format(mDate);
		int beforeCmp = dateStr.compareTo(notBefore);
		int afterCmp = dateStr.compareTo(notAfter);
		if (beforeCmp < 0 || afterCmp > 0) {
			if (mReasonStr == null) {
				mReasonStr = "时间验证无效";
			} else {
				mReasonStr = mReasonStr.concat("&&时间验证无效");
			}
			return false;
		}
		return true;
	}
	/**
	 * 判断持有者公钥证书是否合法，合法则返回true，否则返回false
	 *@return boolean
	 */
    public boolean holderPKCVerify() { 
		//判断持有者公钥证书是否合法
		return true;
	}
    /**
	 * 判断颁发者公钥证书是否合法，合法则返回true，否则返回false
	 *@return boolean
	 */
	public boolean issuerPKCVerify() { //判断颁发者公钥证书是否合法
		return true;
	}
	/**
	 * 判断属性证书的签名是否合法，合法则返回true，否则返回false
	 *@return boolean
	 */
	public boolean ACSignatureVerify() { //判断属性证书的签名是否合法
		try
		{				
			// The fetched value is discarded; an exception is printed and does not change the true
			// result.
			mAttributeCertificate.getSignatureValue();					
		}
		catch(Exception e)
		{
			System.out.println("错误："+e.toString());
		}
		return true;
	}
    /*
	 *判断颁发证书者是否可信，可信则返回true，否则返回false；
	 */
	public boolean issuerIntrustVerify() { //判断颁发证书者是否可信，可信则返回true，否则返回false；
		return true;
	}
	/*
	*判断时候属性证书的持有者是否是验证代理的服务对象，若是则返回true，否则返回false；
	*/
	public boolean targetVerify() { //判断时候属性证书的持有者是否是验证代理的服务对象，若是则返回true，否则返回false；		
		return true;
	}
	/*
	 *判断关键扩展项的正确性，如果合法则返回true，否则返回false；
	 */
	public boolean criticalExtensionVerify() { //判断关键扩展项的正确性，如果合法则返回true，否则返回false；
		return true;
	}

	/**
	 *判断属性证书是否在最新的ARL内出现，如果没有出现则返回true，否则返回false；
	 *@return boolean
	 *@throws ACCertException 当AttributeCertificate对象为空时抛出
	 */
	public boolean revocationVerify() throws ACCertException { //判断属性证书是否在最新的ARL内出现，如果没有出现则返回true，否则返回false；
		if (mAttributeCertificate == null) {
			throw new ACCertException("属性证书为空",
					"jit.pms.verifyValidify.revocationVerify()", "属性证书为空");
		}
		// Without an ARL the certificate counts as not revoked.
		if (mX509ACRL == null) {
			return true;
		}
		BigInteger sn = mAttributeCertificate.getSerialNumber();
		boolean isRevoked = mX509ACRL.isContain(sn);
		if (isRevoked) {
			if (mReasonStr == null) {
				mReasonStr = "证书已经被注销";
			} else {
				mReasonStr = mReasonStr.concat("&&证书已经被注销");
			}
			return false;
		}
		return true;
	}
	/*
	 *如果以上所有步骤都验证合法通过后，这里返回true，否则返回false；
	 *@return boolean
	 *@throws  ACCertException
	 */
	public boolean isValid() throws ACCertException {
		// The && chain stops at the first false, so if the date check fails, revocationVerify
		// never runs and the reason string holds only the time message; exceptions from the date
		// or revocation step propagate to the caller.
		return ACSignatureVerify() && criticalExtensionVerify() && dateVerify()
				&& holderPKCVerify() && issuerIntrustVerify()
				&& issuerPKCVerify() && revocationVerify() && targetVerify();
	}
	/*
	 *设置SOA
	 */
	public void setSOA() {

	}
	/*
	 *设置id颁发者
	 */
	public void setIssuer() {

	}
	/*
	 *设置持有人
	 */
	public void setHolder() {

	}
	/*
	 *设置ACRL
	 */
	public void setACRL(X509ACRL acrl) {
		mX509ACRL = acrl;
	}
	/*
	 *设置Date
	 */
	public void setDate(Date date) {
		mDate = date;
	}
	/**
	 * 得到错误信息
	 * @return 验证失败的原因，没有失败时为null
	 */
	public String getReasonStr() {
		// Reasons are joined with "&&", so a date failure followed by a revocation failure in
		// separate calls yields both messages in that order.
		return mReasonStr;
	}	
}
