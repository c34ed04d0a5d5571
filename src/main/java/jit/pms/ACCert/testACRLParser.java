/*
 * Exercises revocation list parsing by hand. It opens the list file, builds an X509ACRL through
 * CertificateFactory, then prints the version, signature algorithm, issuer, update times, whether
 * one fixed serial number is listed, and its revocation date. It also opens an attribute
 * certificate file and parses it, discarding the result. An ACCertException from the getters is
 * caught, and its reason, position and description are printed.
 */
package jit.pms.ACCert;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigInteger;

public class testACRLParser {
	
	public byte[] getAC() {
		FileInputStream fis = null;
		byte[] bytes = null;
		try {
			fis = new FileInputStream("ACRL1.txt");

			// available() sizes the buffer from the bytes readable without blocking, which for a
			// local file is normally its full length.
			bytes = new byte[fis.available()];
			fis.read(bytes);
			fis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bytes;
	}
	
	public InputStream getAC(String filename) {
		FileInputStream b64IStream = null;
		try {
			// If the file cannot be opened, the exception is printed and null is returned.
			b64IStream = new FileInputStream(filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b64IStream;
	}
	
	public static void main(String[] args) {
		testACRLParser tacrl = new testACRLParser();
		
		InputStream b64IStream = tacrl.getAC("ACRL2.txt");
		
		InputStream ac=null;
		try {
			ac = new FileInputStream("ac01.txt");
		} catch (FileNotFoundException e) {
			
		}
		
		X509ACRL acrlparser = CertificateFactory
				.generateX509ACRL(b64IStream);
		
		CertificateFactory.generateAttributeCertificate(ac);
		
		//getversion
		try {
			System.out.println("版本号:"+acrlparser.getVersion());
		//getSigAlgName
			System.out.println("签名算法名称:"+acrlparser.getSigAlgName());
		//getIssuerDN
			System.out.println("签发者DN:"+acrlparser.getIssuerDN());
		//getthisupdate
			System.out.println("证书本次更新时间:"+acrlparser.getThisUpdate());
		//getnextupdate
			System.out.println("证书下次更新时间:"+acrlparser.getNextUpdate());
		//isContain
			BigInteger sn1 = new BigInteger("327658885698668457995180413406304968251");
			if(acrlparser.isContain(sn1)){
				System.out.println("该证书在注销列表中");
			}else 
				System.out.println("该证书不在注销列表中");
			//getdate
			System.out.println("注销时间:"+acrlparser.getRevokedDate(sn1));	
		} catch (ACCertException ex) {
			System.out.println("******************************异常信息************************");
			System.out.println(ex.getReason());
			System.out.println(ex.getPosition());
			System.out.println(ex.getDescription());
			System.out.println("******************************异常信息************************");
		}
	}
	
}
