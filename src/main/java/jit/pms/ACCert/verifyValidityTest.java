/*
 * Checks one attribute certificate against a revocation list at the current time. Both files are
 * read into bytes, the certificate is parsed as PEM and the list through generateX509ACRL. A
 * VerifyValidity is then given the list and date before isValid is asked, and when the certificate
 * is invalid, getReasonStr supplies the cause.
 */
package jit.pms.ACCert;

import java.io.FileInputStream;
import java.util.Date;

/**
 *测试类VerifyValidity
 */

public class verifyValidityTest {

	public static byte[] getACbyte(String name) {
		FileInputStream fis = null;
		byte[] bytes = null;
		try {
			fis = new FileInputStream(name);
			bytes = new byte[fis.available()];
			fis.read(bytes);
			fis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bytes;
	}

	public static void main(String[] args) {
		//read属性证书
		byte[] AcB64Bytes = getACbyte("ac01.txt");
		byte[] ACRLB64Bytes = getACbyte("ACRL1.txt");
		
		//解析
		AttributeCertificate ac = CertificateFactory
				.generateAttributeCertificate(AcB64Bytes, "PEM");
		
		X509ACRL acrl = CertificateFactory.generateX509ACRL(ACRLB64Bytes);
		
		VerifyValidity v = new VerifyValidity(ac);
		v.setACRL(acrl);
		
		
		try {
			//现在时间
			Date date = new Date();
			v.setDate(date);
			if (v.isValid()) {
				System.out.println("证书有效");
			} else {
				System.out.println("证书无效");
				System.out.println("证书无效原因:"+v.getReasonStr());
			}
		} catch (ACCertException ex) {
			System.out.println(ex.getReason());
			System.out.println(ex.getPosition());
			System.out.println(ex.getDescription());
		}
	}

}
