/*
 * Looks up a certificate holder's privileges in attribute certificates stored on PMI LDAP servers,
 * and can report the result to an audit server. A caller configures an instance through the
 * setters (user certificate, PKI servers for CRL and path checks, audit target, privilege
 * selection) and then calls getPrivilegeList. That method registers the PMI servers, runs the
 * enabled certificate checks, fetches matching attribute certificates through getXMLCert, and
 * parses the chosen ones with acParser into a colon-separated role list. getXMLCert turns the
 * certificate subject into match values and passes them to a role matcher that getMatcherInstance
 * builds from numbered XML fragments, cached in static fields shared by all instances. Per-request
 * values such as userSN, userTypeCode, certDN and myPrivilege are written by earlier steps and
 * read by later ones, so the call order inside getPrivilegeList matters.
 */
package com.talvevo.attr;

import com.talvevo.certverify.CertVerifier;
import com.talvevo.certverify.ICertVerifier;
import com.talvevo.exception.GAAuditException;
import com.talvevo.exception.GACertCRLException;
import com.talvevo.exception.GACertParseException;
import com.talvevo.exception.GACertSignException;
import com.talvevo.exception.GACertTimeException;
import com.talvevo.exception.GAPrivilegeExcepion;
import com.talvevo.exception.LDAPException;
import com.talvevo.exception.PKILDAPException;
import com.talvevo.exception.PMILDAPException;
import com.talvevo.exception.ParameterException;
import com.talvevo.util.GetMinConnect;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import jit.pms.ACCert.ACCertException;
import jit.pms.ACCert.AttributeCertificate;
import jit.pms.ACCert.CertificateFactory;
import jit.pms.ACCert.X509Role;
import jit.pms.CertificateStore.AttrCertAndInfo;
import jit.pms.CertificateStore.CertStoreFactory;
import jit.pms.CertificateStore.LDAPCertStore;
import jit.pms.CertificateStore.LDAPCertStoreParameters;
import jit.pms.CertificateStore.ReferException;
import jit.pms.CertificateStore.X509ACFilter;
import jit.pms.app.rolerules.GARoleMatcher;
import jit.pms.app.rolerules.MatchException;
import jit.pms.app.rolerules.Role;
import jit.pms.app.rolerules.RoleMatcher;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Instance fields hold per-request settings and results; the static fields are shared by every
 * instance in the JVM.
 */
public class JitAcComp {

	Logger logger; // 记录日志

	/** 定义变量 */
	private String appCode = "";

	/**
	 * Set by getXMLCert to the matched role codes joined by commas, and sent with each audit
	 * record.
	 */
	private String userTypeCode = "";

	/**
	 * Set by getXMLCert to the certificate serial as 32 lowercase hex digits; an attribute
	 * certificate whose info equals it counts as the user's personal one.
	 */
	private String userSN = "";

	private String localCode = "";

	/**
	 * Accumulates "roleName:" entries from acParser during one getPrivilegeList call; it is
	 * cleared before parsing starts.
	 */
	private String myPrivilege = "";

	/**
	 * Read by getPrivilegeList: -1 personal only, 1 non-personal only, 0 personal if any exist and
	 * otherwise the rest, 2 all; any other value parses nothing.
	 */
	private int privilegeType = 0;

	private String auditIP = "172.16.8.115";// 审计服务器IP

	private String auditPort = "3000";// 审计服务器端口

	/**
	 * Milliseconds between role XML refreshes; 3600000 ms is one hour.
	 */
	private long defaultTime = 3600000;// 角色XML下载时间间隔

	/**
	 * Written by getXMLCert with the matcher's result for the current certificate.
	 */
	private Role[] res = null; // 匹配到的角色

	private String baseDN = "c=cn"; // 默认查询基点

	private static String pkiip = ""; // PKI的LDAP服务器IP

	private static int pkiport = 389; // PKI的LDAP服务器端口

	private static String bakpkiip = ""; // PKI备用的LDAP服务器IP

	private static int bakpkiport = 389; // PKI备用的LDAP服务器端口

	/**
	 * Epoch milliseconds of the last refresh attempt, shared by all instances.
	 */
	private static long m_XMLDownloadTime = 0; // 下载规则XML的时间

	private static String m_RoleXML = null; // 角色xml

	private static RoleMatcher matcher = null; // 公安角色匹配实例

	private static String pmiip = ""; // PMI的LDAP服务器IP

	private static int pmiport = 389; // PMI的LDAP服务器端口

	private X509Certificate gaX509Cert = null; // 用户证书

	private boolean verifyCRLStatus = false; // 标识是否检验CRL

	private boolean verifyPathStatus = false; // 标识是否检验Path

	private boolean verifyAuditStatus = false; // 标识是否记录审计

	private boolean pathResult = false; // 证书链验证结果

	private boolean crlResult = false; // CRL验证结果

	private String auditMethod = "udp"; // 发送方式

	private String certDN = ""; // 用证书的DN记录审计

	private static long crlDownloadTime = 0; // CRL下载时间间隔

	/**
	 * A single space until setClientIP is called; it is sent as is in audit records.
	 */
	private String clientIp = " "; // 记录发送请求的用户IP

	/**
	 * 构造方法
	 */
	public JitAcComp() {
		// log4j configuration is global, so each new instance reconfigures logging for the whole
		// JVM.
		logger = Logger.getLogger("pmsLogger");
		try {
			// Reads a properties file named log4j.config from the Java installation directory; if
			// configuring throws, the basic console configuration is used instead.
			String configFile = System.getProperty("java.home")
					+ File.separator + "log4j.config";
			PropertyConfigurator.configure(configFile);
		} catch (Throwable t) {
			System.out.println("没有找到配置文件，系统使用默认配置...");
			BasicConfigurator.configure();
		}

	}

	/**
	 * 属性证书解析方法
	 * 
	 * @param acBytes
	 *            byte[] 属性证书字节流
	 * @return GAACInfo 属性证书信息
	 * @throws GACertParseException
	 */
	private GAACInfo acParser(byte[] acBytes) throws GACertParseException {
		try {
			// Parses DER bytes; any failure in this method, including a null role or authority
			// array, ends up as GACertParseException.
			AttributeCertificate acparser = CertificateFactory
					.generateAttributeCertificate(acBytes, "der");
			GAACInfo gaacinfo = new GAACInfo();

			gaacinfo.setGAACStartDate(acparser.getNotBefore().toString());
			gaacinfo.setGAACEndDate(acparser.getNotAfter().toString());

			gaacinfo.setGAACSerialNumber(acparser.getSerialNumber().toString());

			Vector tempRolesName = new Vector();
			Vector tempRolesValue = new Vector();

			X509Role[] roles = acparser.getRoles();
			// One table row is added per role and authority pair, and the role name is appended
			// once per authority; role "a" with authorities x and y gives rows [a,x] and [a,y] and
			// adds "a:a:" to myPrivilege.
			for (int i = 0; i < roles.length; i++) {
				X509Role role = roles[i];
				String[] authoritys = role.getRoleAuthority();

				String roleNames = role.getRoleName();

				for (int j = 0; j < authoritys.length; j++) {
					tempRolesName.add(roleNames);
					tempRolesValue.add(authoritys[j]);

					// 不记录无用的角色id
					if (!roleNames.trim().equals("!@#$%^&*,!@#$%^&*")) {
						myPrivilege += roleNames.trim() + ":";
					}
				}

			}

			String[][] gaACRoles = new String[tempRolesName.size()][2];
			for (int i = 0; i < tempRolesName.size(); i++) {
				gaACRoles[i][0] = (String) tempRolesName.get(i);
				gaACRoles[i][1] = (String) tempRolesValue.get(i);
			}

			gaacinfo.setGAACRoles(gaACRoles);
			return gaacinfo;
		} catch (Exception e) {
			logger.error("解析属性证书错误:" + e.toString());
			throw new GACertParseException("解析属性证书错误");
		}
	}

	/**
	 * HTTP协议发送审计信息
	 * 
	 * @param dn
	 *            String 证书的DN信息
	 * @param tempPriv
	 *            String 操作权限
	 * @throws GAAuditException
	 */
	private void auditOptHttp(String dn, String tempPriv)
			throws GAAuditException {
		try {
			logger.info("HTTP发送审计信息开始");

			// Splits the DN at its first space and joins the two parts with "#", so "CN=a b,O=c"
			// becomes "CN=a#b,O=c"; a DN with no space gives -1, the substring call throws, and
			// the caller gets GAAuditException.
			int i = dn.indexOf(" ");
			String temp1 = dn.substring(0, i).trim();
			String temp2 = dn.substring(i + 1, dn.length());

			dn = temp1 + "#" + temp2;

			URL url = new URL("http", auditIP, Integer.parseInt(auditPort),
					"/mvcOpt/mvcOpt.do");

			// Only the DN and the privilege list are encoded; appCode, userTypeCode and clientIp
			// are placed in the body as they are.
			String name = "dn=" + MyConsert.encode(dn, "UTF-8");

			String temppriv = MyConsert.encode(tempPriv, "UTF-8");

			String auditURL = name + "&appCode=" + appCode + "&privilege="
					+ temppriv + "&userTypeCode=" + userTypeCode + "&userIP="
					+ clientIp;

			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("POST");

			// 发送POST请求必须设置输出
			connection.setDoOutput(true);

			PrintWriter out = new PrintWriter(connection.getOutputStream());
			// The body is encoded as GB2312 bytes and decoded again with the platform default
			// charset before println writes it.
			out.println(new String(auditURL.getBytes("GB2312")));
			out.close();

			// 读取URL的响应
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			in.close();

			logger.info("HTTP发送审计信息结束");
		} catch (Exception ex) {
			logger.error("HTTP发送审计信息出错：" + ex.toString());
			throw new GAAuditException("HTTP发送审计信息出错");
		}
	}

	/**
	 * UDP发送审计信息
	 * 
	 * @param dn
	 *            String 证书的DN信息
	 * @param tempPriv
	 *            String 操作权限
	 * @throws GAAuditException
	 */
	private void auditOptUDP(String dn, String tempPriv)
			throws GAAuditException {
		// Fields are separated by "|" in the fixed order DN, appCode, privileges, userTypeCode,
		// clientIp.
		String str = dn + "|" + appCode + "|" + tempPriv + "|" + userTypeCode
				+ "|" + clientIp;
		try {
			byte[] temp = str.getBytes("GB2312");
			logger.info("UDP发送审计信息开始");
			// Sends one datagram and waits for no reply, so success means only that the packet was
			// handed to the socket; a non-numeric auditPort or an unknown host fails as
			// GAAuditException.
			DatagramSocket ds = new DatagramSocket();
			DatagramPacket dp = new DatagramPacket(temp, temp.length,
					InetAddress.getByName(auditIP), Integer.parseInt(auditPort));
			ds.send(dp);
			ds.close();

			logger.info("UDP发送审计信息成功");
		} catch (Exception e) {
			logger.error("udp发送审计信息出错:" + e.toString());
			throw new GAAuditException("udp发送审计信息出错");
		}
	}

	/**
	 * 方法把LDAP服务器列表交给连接组件，并返回第一个服务器
	 * 
	 * @param ip
	 *            String LDAP服务器IP
	 * @param port
	 *            String LDAP服务器端口
	 * @param whichLdap
	 *            String 指定取得PMLDAP还是PKILDAP
	 * @return String[] 数组0：IP 数组1：Port
	 * @throws LDAPException
	 */
	private String[] connectComp(String ip, String port, String whichLdap)
			throws LDAPException {
		try {
			// Both lists are split on commas and trimmed; StringTokenizer skips empty tokens, so
			// "a,,b" yields two entries.
			StringTokenizer st = new StringTokenizer(ip, ",");
			Vector tempLdapIP = new Vector();
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				token = token.trim();
				tempLdapIP.add(token);
			}

			StringTokenizer st1 = new StringTokenizer(port, ",");

			Vector tempLdapPort = new Vector();
			while (st1.hasMoreTokens()) {
				String token = st1.nextToken();
				token = token.trim();
				tempLdapPort.add(token);
			}

			// IPs and ports are paired by position; a port list shorter than the IP list throws
			// inside get and surfaces as LDAPException, while extra ports are ignored.
			String[][] pdLdapInfo = new String[tempLdapIP.size()][2];
			for (int i = 0; i < tempLdapIP.size(); i++) {
				pdLdapInfo[i][0] = (String) tempLdapIP.get(i);
				pdLdapInfo[i][1] = (String) tempLdapPort.get(i);
			}

			List vector = new Vector();
			for (int i = 0; i < pdLdapInfo.length; i++) {
				vector.add(pdLdapInfo[i]);
			}

			/** 调用连接组件设置PKI或PMI的LDAP服务器信息 */
			GetMinConnect min = new GetMinConnect();
			// "pki" registers the list with setReferParam and "pmi" with setPMIParam; any other
			// value registers nothing.
			if (whichLdap.equals("pki")) {
				min.setReferParam(vector);
			}
			if (whichLdap.equals("pmi")) {
				min.setPMIParam(vector);
			}

			// Returns the first configured pair as written, not a measured one; an input with no
			// tokens throws here and becomes LDAPException.
			return new String[] { pdLdapInfo[0][0], pdLdapInfo[0][1] };
		} catch (Exception e) {
			logger.info("取得最快LDAP连接错误：" + e.toString());
			throw new LDAPException("取得最快LDAP连接错误");
		}
	}

	/**
	 * 方法获得CRL下载间隔时间
	 * 
	 * @return long CRL下载间隔时间
	 */
	public long getDownLoadInterval() {
		// Returns the static value last passed to setDownLoadInterval, 0 until then.
		return crlDownloadTime;
	}

	/**
	 * 获得角色匹配实例
	 * 
	 * @throws PMILDAPException
	 *             连接PMILDAP目录服务器错误信息
	 * @throws GACertParseException
	 *             解析证书错误信息
	 * @throws PKILDAPException
	 *             连接PKILDAP目录服务器错误信息
	 * @return RoleMatcher 角色匹配实例
	 */
	private RoleMatcher getMatcherInstance() throws PMILDAPException,
			GACertParseException, PKILDAPException {

		// ROLEXML文件修改
		String tempXML = "";

		// 获得当前系统时间戳
		long currentTime = new Date().getTime();

		// 判断自从上次下载以来，是否超过默认的设定时间. 如果是，则更新。
		if (m_RoleXML == null
				|| (m_XMLDownloadTime + defaultTime) < currentTime) {
			// 刷新角色配置时间
			m_XMLDownloadTime = currentTime;

			// Reached only when no XML is cached yet or defaultTime has passed. The timestamp is
			// updated before the download, so after a failed refresh the old cached XML (if any)
			// stays in use until another interval passes, while an instance with no cached XML
			// retries on its next call.
			LDAPCertStore certStore = null;

			Collection certs = new Vector();

			// Servers are tried in list order and the loop stops at the first one that answers; a
			// null list leaves certs empty, so the cached XML becomes an empty string.
			List list = new GetMinConnect().getPMIParam();

			if (list != null) {
				int listCount = 0;
				for (int i = 0; i < list.size(); i++) {
					// 目录连接参数类实例.
					try {
						String ip = ((String[]) list.get(i))[0];
						int port = Integer.parseInt(((String[]) list.get(i))[1]);

						// 构造固定序列号的过滤器;
						X509ACFilter acfilter = new X509ACFilter();
						// The fragments are looked up under the entry built from this instance's
						// appCode and localCode, which getPrivilegeList sets before getXMLCert
						// calls here. The downloaded XML is then cached statically, so other
						// instances reuse it until it expires.
						acfilter.setCondition("x509acHolderPKCSerialNumber",
								"13026AAA7C280A6860A0D65B4ED0784CDB0");

						String tempBaseDN = "CN="
								+ "13026AAA7C280A6860A0D65B4ED0784CDB0" + ","
								+ "CN=" + appCode + localCode + "," + baseDN;

						LDAPCertStoreParameters csp = new LDAPCertStoreParameters();

						// 使用主机名，端口号替换字串初始化实例.
						csp.setParameters(ip, port);

						// 设置查询属性证书的basedn
						csp.setLDAPBaseDN(tempBaseDN);

						certStore = (LDAPCertStore) CertStoreFactory
								.generateCertStore("LDAP");

						long start = System.currentTimeMillis();
						certStore.setCertStoreParameters(csp);

						long end = System.currentTimeMillis();
						logger.debug("<<<<下载角色XML文件联接LDAP用时: " + (end - start)
								+ " 毫秒>>>>");

						certStore.setFilter(acfilter);

						certs = certStore.getCertificates();

						certStore.close();

						logger.debug("下载角色XML文件: "
								+ (System.currentTimeMillis() - end)
								+ " 毫秒");

						break;
					} catch (ReferException ex) {
						// 进行荐指
						listCount++;
						// Failures are counted per server, and only a failure on the last one is
						// thrown; earlier failures move on to the next server.
						if (listCount == list.size()) {
							throw new com.talvevo.exception.PKILDAPException(
									ex.getMessage());
						}
						continue;
					} catch (Exception ex) {
						listCount++;
						logger.error("连接PMI目录服务器出错,无法下载XML匹配规则:"
								+ ((String[]) list.get(i))[0]);
						if (listCount == list.size()) {
							throw new com.talvevo.exception.PMILDAPException(
									"下载XML匹配规则出错");
						}
						continue;
					}
				}
			}

			// Holds the certificates from the first server that answered, or the empty Vector
			// created above when no list was available.
			Vector tsCert = (Vector) certs;

			Vector roleList = new Vector();

			try {
				// 循环调用,解析属性证书
				for (int k = 0; k < tsCert.size(); k++) {
					AttrCertAndInfo tmpAtt = (AttrCertAndInfo) tsCert.get(k);

					// 解析属性证书
					AttributeCertificate acparser = CertificateFactory
							.generateAttributeCertificate(tmpAtt.getCert(),
									"der");
					GAACInfo gaacinfo = new GAACInfo();

					gaacinfo.setGAACStartDate(acparser.getNotBefore()
							.toString());
					gaacinfo.setGAACEndDate(acparser.getNotAfter().toString());

					gaacinfo.setGAACSerialNumber(acparser.getSerialNumber()
							.toString());

					X509Role[] roles = acparser.getRoles();
					// Each fragment certificate uses only its first role: the first authority is
					// the sequence number and the role name is the XML text.
					X509Role role = roles[0];
					String[] authoritys = role.getRoleAuthority();

					String roleNames = role.getRoleName();

					String[] roleStr = new String[2];
					roleStr[0] = authoritys[0]; // 片段序号
					roleStr[1] = roleNames; // XML片段

					// 把角色到大集合里
					roleList.add(roleStr);
				}
			} catch (ACCertException ex1) {
				logger.error("ACParser解析属性证书出错:" + ex1.toString());
				throw new GACertParseException("ACParser解析属性证书出错");
			}

			// Fragments are joined in sequence order whatever order LDAP returns them in. For
			// stored numbers "1","0","2", the first pass takes "0" (key becomes 1) and the second
			// pass takes "1" and then "2". A missing number stops further growth once the pass
			// limit of roleList.size() is reached.
			int key = 0;
			int attempts = 0;
			// 保证按序号读取
			while (key != roleList.size() && attempts < roleList.size()) {
				attempts++;
				for (int i = 0; i < roleList.size(); i++) {
					String[] temp = (String[]) roleList.get(i);
					if (temp[0].equals(String.valueOf(key))) {
						tempXML += temp[1];
						key++;
					}
				}
			}

			// 角色xml
			m_RoleXML = tempXML;
			// Clearing the matcher forces it to be rebuilt from the new XML below.
			matcher = null;
		}

		try {
			// The matcher is built when it is still null: the first time and after each download.
			if (matcher == null) {
				// 生成公安角色匹配实例
				matcher = new GARoleMatcher(m_RoleXML);
			}
		} catch (Exception e) {
			logger.error("生成公安角色匹配实例出错：" + e.toString());
			throw new GACertParseException("生成公安角色匹配实例出错");
		}
		return matcher;
	}

	/**
	 * 方法获得用户权限
	 * 
	 * @param ip
	 *            String LDAP服务器IP
	 * @param port
	 *            String LDAP端口
	 * @param appCode
	 *            String 应用代码
	 * @param localCode
	 *            String 本地区域代码
	 * @return String 权限内容
	 * @throws LDAPException
	 * @throws GACertParseException
	 * @throws GACertCRLException
	 * @throws GACertSignException
	 * @throws GACertTimeException
	 * @throws Exception
	 */
	public String getPrivilegeList(String ip, String port, String appCode,
			String localCode) throws LDAPException, GACertParseException,
			GACertCRLException, GACertSignException, GACertTimeException,
			Exception {
		logger.debug("\n\n============================================================");
		long start1 = System.currentTimeMillis();

		// Each argument must be non-null and non-empty; ip and port are comma-separated lists of
		// equal length.
		if (ip == null || ip.equals("")) {
			throw new ParameterException("IP参数不能为空");
		}
		if (port == null || port.equals("")) {
			throw new ParameterException("Port参数不能为空");
		}
		if (appCode == null || appCode.equals("")) {
			throw new ParameterException("应用码参数不能为空");
		}
		if (localCode == null || localCode.equals("")) {
			throw new ParameterException("本地码参数不能为空");
		}

		// IP个数和Port个数要匹配
		StringTokenizer pmist = new StringTokenizer(ip, ",");
		// Counts non-empty comma tokens, so "h1,h2" with port "389" is rejected while "h1,,h2"
		// with "389,389" passes.
		int pmiIpCount = pmist.countTokens();
		StringTokenizer pmist2 = new StringTokenizer(port, ",");
		int pmiPortCount = pmist2.countTokens();
		if (pmiIpCount != pmiPortCount) {
			throw new ParameterException(
					"PMI的IP地址要与Port号一一对应");
		}
		try {
			// Registers the PMI list with the connection component and keeps the first pair in the
			// shared static fields; on failure those are reset to "" and 389.
			String[] caFast = connectComp(ip, port, "pmi");

			pmiip = caFast[0];
			pmiport = Integer.parseInt(caFast[1]);
		} catch (LDAPException ex) {
			pmiip = "";
			pmiport = 389;
			logger.info("无法连接PMI的LDAP服务器");
			throw new com.talvevo.exception.PMILDAPException(
					"无法连接PMI的LDAP服务器");
		}

		// Must be set before getXMLCert, whose LDAP base DN, filter and role match values use both
		// codes.
		this.appCode = appCode;
		this.localCode = localCode;

		// 验证证书链
		if (verifyPathStatus) {
			// The verifier returns true or throws, so a failed check ends the call here with an
			// exception rather than a false result.
			pathResult = verifyCertPath(gaX509Cert);
			logger.info("您的证书链验证结果为：" + pathResult);
		}

		// 验证CRL
		if (verifyCRLStatus) {
			crlResult = verifyCRL(gaX509Cert);
			logger.info("您的CRL验证结果为：" + crlResult);
		}

		// getXMLCert also sets certDN, userSN and userTypeCode, which the loops and audit below
		// rely on.
		Vector collect = (Vector) getXMLCert(gaX509Cert);

		boolean isPerson = false;
		long startTime = System.currentTimeMillis();
		// isPerson is true when at least one returned attribute certificate belongs to the user's
		// own serial.
		for (int i = 0; i < collect.size(); i++) {
			AttrCertAndInfo tmpAtt = (AttrCertAndInfo) collect.get(i);
			if (tmpAtt.getInfo().equals(userSN)) {
				isPerson = true;
			}
		}

		myPrivilege = "";
		// With privilegeType 0, a user who has personal certificates gets only those; otherwise
		// the certificates of the matched role codes are used.
		try {
			// 解析权限属性证书--用户个人
			if (privilegeType == -1) {
				for (int i = 0; i < collect.size(); i++) {
					AttrCertAndInfo tmpAtt = (AttrCertAndInfo) collect.get(i);
					if (tmpAtt.getInfo().equals(userSN)) {
						acParser(tmpAtt.getCert());
					}
				}
			}
			// 解析权限属性证书--非用户个人
			else if (privilegeType == 1) {
				for (int i = 0; i < collect.size(); i++) {
					AttrCertAndInfo tmpAtt = (AttrCertAndInfo) collect.get(i);
					if (!tmpAtt.getInfo().equals(userSN)) {
						acParser(tmpAtt.getCert());
					}
				}
			}
			// 解析权限属性证书--默认
			else if (privilegeType == 0) {
				if (isPerson) {
					for (int i = 0; i < collect.size(); i++) {
						AttrCertAndInfo tmpAtt = (AttrCertAndInfo) collect
								.get(i);
						if (tmpAtt.getInfo().equals(userSN)) {
							acParser(tmpAtt.getCert());
						}
					}
				} else {
					for (int i = 0; i < collect.size(); i++) {
						AttrCertAndInfo tmpAtt = (AttrCertAndInfo) collect
								.get(i);
						if (!tmpAtt.getInfo().equals(userSN)) {
							acParser(tmpAtt.getCert());
						}
					}
				}
			}
			// 解析权限属性证书--全部
			else if (privilegeType == 2) {
				for (int i = 0; i < collect.size(); i++) {
					AttrCertAndInfo tmpAtt = (AttrCertAndInfo) collect.get(i);
					acParser(tmpAtt.getCert());
				}
			}
		} catch (GACertParseException ex1) {
			logger.error("获取该用户类型的权限出错:" + ex1.toString());
			throw new GAPrivilegeExcepion("获取该用户类型的权限出错");
		}
		logger.debug("解析用户权限:" + (System.currentTimeMillis() - startTime)
				+ " 毫秒");

		String tempPrivilege = myPrivilege;
		// myPrivilege holds "name:" entries appended by the acParser calls of this request.
		// Cutting at the last ':' turns "r1:r2:" into "r1:r2"; no entry leaves it empty.
		if (tempPrivilege.lastIndexOf(":") > -1) {
			tempPrivilege = tempPrivilege.substring(0, tempPrivilege
					.lastIndexOf(":"));
		}

		// 记录审计信息
		if (verifyAuditStatus) {
			long start = System.currentTimeMillis();
			// Any auditMethod other than exactly "udp" goes to HTTP, and an audit failure is
			// thrown from getPrivilegeList before a result is returned.
			if (this.auditMethod.equals("udp")) {
				auditOptUDP(certDN, tempPrivilege);
			} else {
				auditOptHttp(certDN, tempPrivilege);
			}
			logger.debug("记录行为审计: " + (System.currentTimeMillis() - start)
					+ " 毫秒");
		}

		// These checks run after the audit, so the audit record already carries the privilege list
		// even when an empty string is returned.
		if (verifyCRLStatus) {
			if (!crlResult) {
				return "";
			}
		}
		if (verifyPathStatus) {
			if (!pathResult) {
				return "";
			}
		}

		logger.debug("总体时间: " + (System.currentTimeMillis() - start1) + " 毫秒");
		return tempPrivilege;
	}

	/**
	 * 到PMI服务器取得XML配置文件和XML解析方法
	 * 
	 * @param pkc
	 *            X509Certificate 用户证书对象
	 * @return Collection 属性证书集合
	 * @throws GACertParseException
	 * @throws PMILDAPException
	 * @throws PKILDAPException
	 */
	private Collection getXMLCert(X509Certificate pkc)
			throws GACertParseException, PMILDAPException, PKILDAPException {

		LDAPCertStore certStore = null;

		// 取得属性证书存储结果集合.
		Collection certs = new Vector();

		// 查找过滤条件.
		String findCondition = "";

		// 目录连接参数类实例.
		LDAPCertStoreParameters csp = null;

		// 过滤器.
		X509ACFilter acfilter = null;

		// Only the highest-priority role type that matched is used: custom (2) before extended (1)
		// before global (0).
		boolean CUSTOM = false;

		boolean EXTENDED = false;

		boolean GLOBAL = false;

		// Extracts the subject fields of the user certificate that feed the matcher values below.
		GenGACode gen = new GenGACode();

		// 用户证书的信息
		gen.setx509(pkc);

		gen.parserDN();

		// Kept in a field so both audit senders can use the subject DN, including the failure path
		// further down.
		certDN = gen.getSubjectDN();

		// 获得角色匹配实例
		RoleMatcher matcher = getMatcherInstance();

		HashMap valueMap = new HashMap();

		// The keys are the variable names the role XML rules match on; values taken from the
		// certificate may be whatever GenGACode returns for a missing field.
		valueMap.put("ApplicationCode", appCode);

		valueMap.put("LocalCode", localCode);
		valueMap.put("Province", gen.getgaxS());

		valueMap.put("City", gen.getgaxLCity());
		valueMap.put("County", gen.getgaxLCounty());

		valueMap.put("DirectOrganization", gen.getgaxOU78());

		valueMap.put("Direct1Organization", gen.getgaxOU9a());
		valueMap.put("Direct2Organization", gen.getgaxOUbc());

		valueMap.put("PositionLevel", gen.getkz2());

		valueMap.put("Station", gen.getkz1());

		// 民警警员类别
		valueMap.put("PoliceType", gen.getkz3());

		// 警务职位
		valueMap.put("Position", gen.getkz4());

		try {
			long start = System.currentTimeMillis();
			// A MatchException means no rule fits and is rethrown as GACertParseException.
			res = matcher.match(valueMap);
			logger.debug("匹配角色类型: " + (System.currentTimeMillis() - start)
					+ " 毫秒");
		} catch (MatchException ex) {
			logger.error("没有符合证书条件的匹配结果:" + ex.toString());
			throw new GACertParseException("没有符合证书条件的匹配结果");
		}

		Vector someCode = new Vector();
		for (int i = 0; i < res.length; i++) {

			if (res[i].getType() == 2) {
				CUSTOM = true;
			}

			else if (res[i].getType() == 1) {
				EXTENDED = true;
			}

			else if (res[i].getType() == 0) {
				GLOBAL = true;
			}
		}

		// Example: matched types {0,1,1} set GLOBAL and EXTENDED, so only the two type-1 codes are
		// collected.
		if (CUSTOM) {
			for (int i = 0; i < res.length; i++) {
				if (res[i].getType() == 2) {
					someCode.add(res[i].getCode());
				}
			}
		}

		else if (EXTENDED) {
			for (int i = 0; i < res.length; i++) {
				if (res[i].getType() == 1) {
					someCode.add(res[i].getCode());
				}
			}
		}

		else if (GLOBAL) {
			for (int i = 0; i < res.length; i++) {
				if (res[i].getType() == 0) {
					someCode.add(res[i].getCode());
				}
			}
		}

		// Hex serial left-padded to 32 digits; serial 255 becomes "ff" preceded by 30 zeros.
		String tempSN = pkc.getSerialNumber().toString(16);

		while (tempSN.length() < 32) {
			tempSN = "0" + tempSN;
		}
		userSN = tempSN;

		// The filter value is the collected codes followed by the padded serial, e.g. codes A and
		// B give "A,B,<serial>".
		for (int i = 0; i < someCode.size(); i++) {
			findCondition += (String) someCode.get(i) + ",";
		}

		// userTypeCode is the code list without the trailing comma; with no collected code the
		// string is empty, lastIndexOf returns -1 and substring throws.
		userTypeCode = findCondition.substring(0, findCondition
				.lastIndexOf(","));

		findCondition += tempSN;

		// 构造rolecode-serialnumber的过滤器;
		acfilter = new X509ACFilter();

		// Returns the certificates from the first PMI server that answers; a null list returns an
		// empty collection.
		List list = new GetMinConnect().getPMIParam();
		if (list != null) {
			int listCount = 0;
			for (int i = 0; i < list.size(); i++) {
				try {
					String ip = ((String[]) list.get(i))[0];
					int port = Integer.parseInt(((String[]) list.get(i))[1]);
					acfilter.setCondition("x509acHolderPKCSerialNumber",
							findCondition);

					// Unlike the rule download, the search base is the application entry itself,
					// one level above the fixed-serial entry.
					String userBaseDN = "CN=" + appCode + localCode + "," + baseDN;

					csp = new LDAPCertStoreParameters();

					// 使用主机名，端口号替换字串初始化实例.
					csp.setParameters(ip, port);

					// 设置查询属性证书的basedn
					csp.setLDAPBaseDN(userBaseDN);

					certStore = (LDAPCertStore) CertStoreFactory
							.generateCertStore("LDAP");

					long start = System.currentTimeMillis();

					certStore.setCertStoreParameters(csp);

					long end = System.currentTimeMillis();
					logger.debug("<<<<获取用户权限连接LDAP用时: " + (end - start)
							+ " 毫秒>>>>");

					certStore.setFilter(acfilter);

					certs = certStore.getCertificates();

					certStore.close();

					logger.debug("获取用户权限: "
							+ (System.currentTimeMillis() - end) + " 毫秒");
					return certs;
				} catch (ReferException ex) {
					// 进行荐指
					listCount++;
					if (listCount == list.size()) {
						throw new com.talvevo.exception.PKILDAPException(
								ex.getMessage());
					}
					continue;
				} catch (Exception e) {
					listCount++;
					logger.error("连接PMI目录服务器出错,无法获取用户权限"
							+ ((String[]) list.get(i))[0]);
					if (listCount == list.size()) {

						// On the last failed server an audit with a blank privilege is sent when
						// auditing is on; errors from it are ignored so the PKILDAPException below
						// is still thrown.
						try {
							// 记录审计信息
							if (verifyAuditStatus) {
								if (this.auditMethod.equals("udp")) {
									auditOptUDP(certDN, " ");
								} else {
									auditOptHttp(certDN, " ");
								}
							}
						} catch (Exception ex) {
						}

						throw new com.talvevo.exception.PKILDAPException(
								"此用户没有权限");
					}
					continue;
				}
			}
		}
		return certs;
	}

	/**
	 * 是否检验CRL方法
	 * 
	 * @param status
	 *            boolean =true检验CRL <br>
	 *            =false不检验CRL
	 */
	public void isCheckCRL(boolean status) {
		verifyCRLStatus = status;
	}

	/**
	 * 是否检验证书链
	 * 
	 * @param status
	 *            boolean =true检验Path <br>
	 *            =false不检验Path
	 */
	public void isCheckCertPath(boolean status) {
		verifyPathStatus = status;
	}

	/**
	 * 制定发送审计的方式
	 * 
	 * @param methodName
	 *            String "udp" 默认是UDP发送方式"http" HTTP发送方式
	 */
	public void setAuditMethod(String methodName) {
		// Only "http", in any case, changes the method; any other value leaves the current one in
		// place.
		if (methodName.equalsIgnoreCase("http")) {
			this.auditMethod = methodName;
		}
	}

	/**
	 * 方法设置审计服务器参数
	 * 
	 * @param auditIP
	 *            String 审计服务器IP
	 * @param auditPort
	 *            String 审计服务器Port
	 * @throws ParameterException
	 */
	public void setAuditParameter(String auditIP, String auditPort)
			throws ParameterException {
		if (auditIP == null || auditIP.equals("")) {
			throw new ParameterException("审计服务器的IP参数不能为空");
		}
		if (auditPort == null || auditPort.equals("")) {
			throw new ParameterException("审计服务器的Port参数不能为空");
		}

		// Setting the audit target is what turns auditing on for later getPrivilegeList calls.
		this.auditIP = auditIP;
		this.auditPort = auditPort;
		verifyAuditStatus = true;
	}

	/**
	 * 方法设置查询基点
	 * 
	 * @param baseDN
	 *            String 查询基点
	 */
	public void setBaseDN(String baseDN) {
		// Used as the suffix of every PMI search base and passed to the certificate verifier.
		this.baseDN = baseDN;
	}

	/**
	 * 设置证书类型，此方法不做任何处理
	 * 
	 * @param certType
	 *            int
	 */
	public void setCertType(int certType) {
	}

	/**
	 * 设置发送请求的用户IP地址，此方法需要在 getPrivilegeList 调用之前使用
	 * 如果没有设置此方法，默认调用方法依然成功执行，但是在审计时会发送“ ” 空值
	 * 
	 * @param clientIp
	 *            String 发送请求的用户IP
	 */
	public void setClientIP(String clientIp) {
		this.clientIp = clientIp;
	}

	/**
	 * 设置debug模式，此方法不做任何处理
	 * 
	 * @param level
	 *            int
	 */
	public void setDebug(int level) {
	}

	/**
	 * 方法设置CRL下载时间间隔
	 * 
	 * @param crlDownloadInterval
	 *            long 下载时间间隔
	 */
	public void setDownLoadInterval(long crlDownloadInterval) {
		// Static, so the value is shared by all instances.
		crlDownloadTime = crlDownloadInterval;
	}

	/**
	 * 方法设置用户证书
	 * 
	 * @param gaX509Cert
	 *            X509Certificate 用户证书文件
	 */
	public void setPKICertificate(X509Certificate gaX509Cert) {
		// Must be called before getPrivilegeList; the certificate is used for the checks, the
		// matcher values and the search filter.
		this.gaX509Cert = gaX509Cert;
	}

	/**
	 * 设置pki的ldap服务器地址和端口
	 * 
	 * @param ip
	 *            String 以逗号分隔的服务器IP
	 * @param port
	 *            String 以逗号分隔的服务器端口
	 */
	public void setParameter(String ip, String port) throws ParameterException,
			PKILDAPException {
		if (ip == null || ip.equals("")) {
			throw new ParameterException("PKI的IP参数不能为空");
		}
		if (port == null || port.equals("")) {
			throw new ParameterException("PKI的Port参数不能为空");
		}

		// IP个数和Port个数要匹配
		StringTokenizer st = new StringTokenizer(ip, ",");
		// Same rule as for the PMI servers: the number of non-empty IP tokens must equal the
		// number of port tokens.
		int ipCount = st.countTokens();
		StringTokenizer st2 = new StringTokenizer(port, ",");
		int portCount = st2.countTokens();
		if (ipCount != portCount) {
			throw new ParameterException(
					"PKI的IP地址要与Port号一一对应");
		}
		try {
			// Registers the list with setReferParam and keeps the first pair in the static PKI
			// fields that both verifiers read.
			String[] caFast = connectComp(ip, port, "pki");
			this.pkiip = caFast[0];
			this.pkiport = Integer.parseInt(caFast[1]);
		} catch (LDAPException ex) {
			this.pkiip = "";
			this.pkiport = 389;
			logger.error("无法连接PKI的LDAP服务器");
			throw new com.talvevo.exception.PKILDAPException(
					"无法连接PKI的LDAP服务器");
		}
	}

	/**
	 * 设置获取用户权限方式
	 * 
	 * @param privilegeType
	 *            int [-1]用户个人的权限 <br>
	 *            [0]按默认方式 1 获得非用户个人的权限 <br>
	 *            2 获得全部权限
	 */
	public void setPrivilegeSetType(int privilegeType) {
		// Stored as given; the accepted values and their effect are decided in getPrivilegeList.
		this.privilegeType = privilegeType;
	}

	/**
	 * 方法设置角色文件下载时间间隔
	 * 
	 * @param userTime
	 *            long 下载时间间隔
	 */
	public void setdefualtTime(long userTime) {
		// Per instance, but it is compared against the shared static download timestamp, so
		// whichever instance calls first decides whether a refresh happens.
		defaultTime = userTime;
	}

	/**
	 * 方法验证CRL
	 * 
	 * @param gaX509Cert
	 *            X509Certificate 用户证书文件
	 * @return boolean =true验证成功 <br>
	 *         =false验证失败
	 * @throws GACertTimeException
	 * @throws GACertSignException
	 * @throws GACertCRLException
	 * @throws Exception
	 */
	private boolean verifyCRL(X509Certificate gaX509Cert)
			throws GACertTimeException, GACertSignException,
			GACertCRLException, Exception {
		ICertVerifier verifier = new CertVerifier();
		// Called outside the try block, so exceptions from setParameter propagate unwrapped.
		verifier.setParameter(pkiip, String.valueOf(pkiport), baseDN);
		try {
			// Returns true or throws; the three GA exception types pass through unchanged.
			verifier.check(gaX509Cert, "crl");
			return true;
		} catch (GACertTimeException ex) {
			throw ex;
		} catch (GACertSignException ex) {
			throw ex;
		} catch (GACertCRLException ex) {
			throw ex;
		} catch (Exception ex) {
			// Any other exception is replaced by a plain Exception whose message is the original's
			// toString.
			throw new Exception(ex.toString());
		}
	}

	/**
	 * 方法验证证书链
	 * 
	 * @param gaX509Cert
	 *            X509Certificate 用户证书文件
	 * @throws GACertTimeException
	 * @throws GACertSignException
	 * @throws GACertCRLException
	 * @throws Exception
	 * @return boolean =true验证成功 <br>
	 *         =false验证失败
	 */
	private boolean verifyCertPath(X509Certificate gaX509Cert)
			throws GACertTimeException, GACertSignException,
			GACertCRLException, Exception {
		ICertVerifier verifier = new CertVerifier();
		try {
			// Unlike verifyCRL, setParameter runs inside the try block, so its failures are
			// wrapped like the others.
			verifier.setParameter(pkiip, String.valueOf(pkiport), baseDN);
			verifier.check(gaX509Cert, "path");
			return true;
		} catch (GACertTimeException ex) {
			throw ex;
		} catch (GACertSignException ex) {
			throw ex;
		} catch (GACertCRLException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}
	}
}
