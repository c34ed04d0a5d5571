/*
 * Checks an attribute certificate's validity through a chain of boolean checks that isValid stops
 * at the first failure. Only the date and revocation checks inspect the certificate; the remaining
 * checks return true. Each failing check appends its reason to mReasonStr, joined by &&, and the
 * text keeps growing across calls on the same instance. Call setDate and setACRL before isValid to
 * fix the check time and enable the revocation check.
 */
package jit.pms;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

import jit.pms.ACCert.ACCertException;
import jit.pms.ACCert.AttributeCertificate;
import jit.pms.ACCert.X509ACRL;

public class verifyValidity {
	private AttributeCertificate mAttributeCertificate = null;
	private X509ACRL mX509ACRL = null;
	private Date mDate = null;
	private String mReasonStr = null;
	public verifyValidity(AttributeCertificate ac){
		mAttributeCertificate = ac;
	}
	public boolean dateVerify() throws ACCertException{
		if (mAttributeCertificate == null){
			throw new ACCertException("属性证书为空","jit.pms.verifyValidify.revocationVerify()","属性证书为空");
		}
		String notBefore = mAttributeCertificate.getNotBefore();
		String notAfter  = mAttributeCertificate.getNotAfter();
		// When no date was set, the current time is captured once and stored, so later calls on
		// this instance reuse it rather than reading the clock again.
		if (mDate == null){
			mDate = new Date();
		}
		SimpleDateFormat format = new SimpleDateFormat(
			"yyyyMMddHHmmss");
		String dateStr =  format.format(mDate);
		// Plain string comparison of yyyyMMddHHmmss text; both bounds are inclusive, so a time
		// equal to notBefore or notAfter passes.
		int beforeCmp = dateStr.compareTo(notBefore);
		int afterCmp = dateStr.compareTo(notAfter);
		if (beforeCmp>=0 && afterCmp<=0){
			return true;
		}
		if (mReasonStr == null){
			mReasonStr = "时间验证无效";
		}
		else mReasonStr+="&&时间验证无效";
		return false;
	}
	public boolean holderPKCVerify (){
		return true;
	}

	public boolean issuerPKCVerify(){
		return true;
	}
	// The signature is only read, not checked; the result is always true.
	public boolean ACSignatureVerify(){
			try{
			this.mAttributeCertificate.getSignatureValue();
			}catch (Exception e) {
				System.out.println("错误："+e.toString());
				
			}
			return true;
	}
	
	public boolean issuerIntrustVerify(){
		return true;
	}
	public boolean targetVerify(){
		return true;
	}
	public boolean criticalExtensionVerify(){
		return true;
	}
	public boolean revocationVerify() throws ACCertException{
		if (mAttributeCertificate == null){
			throw new ACCertException("属性证书为空","jit.pms.verifyValidify.revocationVerify()","属性证书为空");
		}
		// Without a CRL set, revocation is skipped and the certificate counts as not revoked.
		if (mX509ACRL == null){
			return true;
		}
		BigInteger sn = mAttributeCertificate.getSerialNumber();
		// The certificate is matched against the CRL by serial number.
		boolean isRevoked = mX509ACRL.isContain(sn);
		if (isRevoked){
			if (mReasonStr == null){
				mReasonStr = "证书已经被注销";
			}
			else mReasonStr+="&&证书已经被注销";

			return false;
		}
		return true;
	}
	public boolean isValid() throws ACCertException{
		// The && operators short-circuit: if dateVerify fails, revocationVerify never runs, so at
		// most one reason is added per call.
		return
				ACSignatureVerify()&&
				criticalExtensionVerify()&&
				dateVerify()&&
				holderPKCVerify()&&
				issuerIntrustVerify()&&
				issuerPKCVerify()&&
				revocationVerify()&&
				targetVerify();
	}
	public void setSOA(){

	}
	public void setIssuer(){

	}
	public void setHolder(){

	}

	public void setACRL(X509ACRL acrl){
		mX509ACRL = acrl;

	}
    public void setDate(Date date){
		mDate = date;
	}
	public String getReasonStr(){
		return mReasonStr;
	}
}
