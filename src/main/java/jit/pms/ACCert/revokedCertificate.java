package jit.pms.ACCert;

import java.util.Date;

/**
 *类revokedCertificate，表示一个被撤销的证书，对应输入的文件。
 */
public class revokedCertificate {
	
	/**
	 * 得到撤销项字节数组
	 * 
	 * @return  byte[] 
	 */
	public byte[] getRevokedCertificate() {
		// Every getter here returns null or zero, and none reads any revoked entry.
		return null;
	}
	
	/**
	 * 得到撤销的用户证书
	 * 
	 * @return  int 用户证书
	 */
	public int getUserCertificate() {
		return 0;
	}
	
	/**
	 * 得到证书的撤销时间
	 * 
	 * @return  Date 证书撤销时间
	 */
	public Date getRevocationDate() {
		return null;
	}
	
	/**
	 * 得到证书条目的扩展
	 * 
	 * @return  X509CRLEntryExtensions
	 */
	public X509CRLEntryExtensions getCrlEntryExtensions() {
		return null;
	}
}
