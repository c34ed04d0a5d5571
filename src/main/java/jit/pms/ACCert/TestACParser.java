/*
 * Command-line driver that loads a DER-encoded attribute certificate from a fixed file path,
 * parses it through CertificateFactory and prints its fields to standard output section by
 * section: basic fields, holder, issuer, roles, groups, CRL distribution points, targets and the
 * no-revocation flag. Each later section sits in its own try block, so an ACCertException in one
 * section is reported through its reason, position and description and the next section still
 * runs. The stream helpers return null rather than throwing when the file cannot be opened.
 */
package jit.pms.ACCert;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * 
 * ACParser类的测试类
 * 
 */
public class TestACParser {
	/**
	 * 得到Byte数组
	 * 
	 * @param name -
	 *            String
	 * @return byte[]; 返回的数组
	 */
	public byte[] getACbyte(String name) {
		// Sizes the buffer from available() and fills it with a single read; on any exception the
		// stack trace is printed, and the method returns null if the file never opened or the
		// allocated array otherwise.
		FileInputStream b64IStream;
		byte[] bytes = null;
		try {
			b64IStream = new FileInputStream(name);
			bytes = new byte[b64IStream.available()];
			b64IStream.read(bytes);
			b64IStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return bytes;
	}
	
	/**
	 * 生成流对象
	 * 
	 * @param filename -
	 *            String
	 * @return InputStream;返回的流
	 */
	public InputStream getAC(String filename) {

		// Null is returned when opening fails; on success the caller owns the open stream and must
		// close it.
		FileInputStream b64IStream = null;

		try {
			b64IStream = new FileInputStream(filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b64IStream;
	}

	public static void main(String[] args) {
		TestACParser tac = new TestACParser();
		byte[] bytes= tac.getACbyte("c:/attr.txt");
		AttributeCertificate acparser = null;

		try {
			// The second argument names the input encoding; the whole array read above is passed
			// in.
			acparser = CertificateFactory.generateAttributeCertificate(bytes,"der");
			System.out.println();
			System.out.println("算法OID:" + acparser.getSigAlgOID());
			System.out.println();
			System.out.println("属性证书版本号:" + acparser.getVersion());
			System.out.println();
			System.out.println("属性证书序列号:" + acparser.getSerialNumber());
			System.out.println();
			System.out.println("终止日期:" + acparser.getNotAfter().toString());
			System.out.println();
			System.out.println("起始日期:" + acparser.getNotBefore().toString());
			System.out.println();
			System.out.println("颁发者唯一标识:" + acparser.getIssuerUniqueID());
			System.out.println();
			System.out.println("******************属性证书持有者信息开始**************");
			System.out.println("持有者项选项:" + acparser.getHolder().getChoice());
			// Holder choice 0 prints the base certificate serial and issuer names, and choice 1
			// prints the entity names; any other value prints nothing.
			switch (acparser.getHolder().getChoice()) {
			case 0: {
				BigInteger integer = acparser.getHolder().getBaseCertificateID()
						.getSerial();
				System.out.println("持有者公钥证书根证书序列号:" + integer);
				String[] names = acparser.getHolder().getBaseCertificateID()
						.getIssuer();
				for (int i = 0; i < names.length; i++) {
					System.out.println("持有者公钥证书根证书DN:" + names[i]);
				}
			}
				break;
			case 1: {
				String[] names = acparser.getHolder().getEntityName();
				for (int i = 0; i < names.length; i++) {
					System.out.println("持有者公钥证书根证书DN:" + names[i]);
				}
			}
				break;
			}
			System.out.println("******************属性证书持有者信息结束**************\n\n");
			System.out.println("******************属性证书颁发者信息开始**************");
			System.out.println("颁发者选项:" + acparser.getIssuer().getChoice());
			// Only issuer choice 0, the V2Form branch, has output; other choices print just the
			// choice number above.
			switch (acparser.getIssuer().getChoice()) {
			case 0: {
				String issuer[] = acparser.getIssuer().getV2Form().getIssuerName();
				for (int j = 0; j < issuer.length; j++) {
					System.out.println("颁发者证书DN:" + issuer[j]);
				}
			}
				break;
			}
			System.out.println("****************属性证书颁发者信息结束***************\n\n");
			System.out.println("*******************属性信息开始********************");
			// A null result skips the section; each role prints its authority names and then its
			// role name.
			X509Role[] roles = acparser.getRoles();
			if (roles != null) {
				for (int i = 0; i < roles.length; i++) {
					X509Role role = roles[i];
					String[] authoritys = role.getRoleAuthority();
					int length = authoritys.length;
					for (int j = 0; j < length; j++) {
						System.out.println(authoritys[j]);
					}
					String roleNames = role.getRoleName();
					System.out.println(roleNames);
				}
			}
		} catch (ACCertException e) {
			System.out.println("异常原因:" + e.getReason());
			System.out.println("异常位置:" + e.getPosition());
			System.out.println("异常描述:" + e.getDescription());
		}

		try {
			X509Group[] groups = acparser.getGroups();
			if (groups != null) {
				for (int k = 0; k < groups.length; k++) {
					X509Group group = groups[k];
					String[] t = group.getValue().getPolicyAuthority();
					// Prints only the first policy authority entry, followed by every value of the
					// group.
					System.out.println(t[0]);
					IetfAttrValue[] values = group.getValue().getValues();
					for (int i = 0; i < values.length; i++) {
						System.out.println(values[i].getValue());
					}
				}
			}
		} catch (ACCertException e) {
			System.out.println("异常原因:" + e.getReason());
			System.out.println("异常位置:" + e.getPosition());
			System.out.println("异常描述:" + e.getDescription());
		}
		System.out.println("**********************属性信息结束********************");
		System.out.println("**********************扩展信息开始********************");
		try {
			CRLDistributionPoint[] dps = acparser.getcRLDistributionPoints();
			if (dps != null) {
				for (int i = 0; i < dps.length; i++) {
					String[] issuers = dps[i].getCRLIssuer();
					int length = issuers.length;
					for (int j = 0; j < length; j++) {
						System.out.println("CRL发布者:" + issuers[j]);
					}
					byte[] reason = dps[i].getReasons();
					// The reason flags are raw bytes, printed by Arrays.toString as a bracketed
					// list of signed numbers.
					System.out.println("原因代码:" + Arrays.toString(reason));
					DistributionPointName name = dps[i].getDistributionPoint();
					System.out.println("CRL发布点选择项:"
							+ name.getChoice());
					String[] t = name.getFullName();
					for (int k = 0; k < t.length; k++)
						System.out.println("FullName:" + t[k]);

				}
			}
		} catch (ACCertException e) {
			System.out.println("异常原因:" + e.getReason());
			System.out.println("异常位置:" + e.getPosition());
			System.out.println("异常描述:" + e.getDescription());
		}
		try {
			Target[] targets = acparser.getTargets();
			if (targets != null) {
				for (int m = 0; m < targets.length; m++) {
					Target target = targets[m];
					System.out.println("Choice:" + target.getChoice());
					// Each target choice is printed through its matching getter: 0 the name, 1 the
					// group, 2 the TargetCert, whose text is its toString result.
					switch (target.getChoice()) {
					case 0:
						System.out.println("targetName = "
								+ target.getTargetName());
						break;
					case 1:
						System.out.println("TargetGroup = "
								+ target.getTargetGroup());
						break;
					case 2:
						System.out.println("targetCert = "
								+ target.getTargetCert());
						break;
					}
				}
			}
		} catch (ACCertException e) {
			System.out.println("异常原因:" + e.getReason());
			System.out.println("异常位置:" + e.getPosition());
			System.out.println("异常描述:" + e.getDescription());
		}

		try {
			// A false result is reported as the extension being absent.
			boolean b = acparser.getNoRevocation();
			if (b == true) {
				System.out.println("true");
			} else {
				System.out.println("没有该扩展信息");
			}
		} catch (ACCertException e) {
			System.out.println("异常原因:" + e.getReason());
			System.out.println("异常位置:" + e.getPosition());
			System.out.println("异常描述:" + e.getDescription());
		}
		System.out.println("**********************扩展信息结束********************");
	}
}
