package jit.pms.ACCert;

/**
 *类crlExtensions，表示一个CRL的扩展项。
 */
public class crlExtensions {
	
	/**
	 * 得到CRL扩展字段
	 * 
	 * @return  byte[] CRL扩展字段字节数组
	 */
	public byte[] getCRLExtensions() {
		// Every getter in this class returns a fixed null, zero or nothing, and none of them reads
		// any data.
		return null;
	}
	
	/**
	 * 得到颁发者密钥标识符扩展项
	 * 
	 * @return  void
	 */
	public void getAuthorityKeyIdentifier() {
		return;
	}
	
	/**
	 * 得到颁发者别名扩展项
	 * 
	 * @return  void
	 */
	public void getIssuerAlternativeName() {
		return;
	}
	
	/**
	 * 得到CRL号扩展项
	 * 
	 * @return  int 
	 */
	public int getCRLNumber() {
		return 0;
	}
	
	/**
	 * 得到Delta CRL扩展项
	 * 
	 * @return  void
	 */
	public void getDeltaCRLIndicator() {
		return;
	}
	
	/**
	 * 得到分段CRL信息扩展项
	 * 
	 * @return  void
	 */
	public void getIssuingDistributionPoint() {
		return;
	}
	
	/**
	 * 得到最新的CRL分段扩展项
	 * 
	 * @return  void
	 */
	public void getFreshestCRL() {
		return;
	}
	
}
