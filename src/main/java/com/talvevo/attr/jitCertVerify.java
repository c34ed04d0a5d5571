/*
 * Checks an X.509 certificate against a PKI directory. setParameter splits comma-separated host
 * and port lists and checks that their counts match. It then lets GetMinConnect pick one host/port
 * pair, which is kept in pkiIP and pkiPORT. verify builds a CertVerifier with that endpoint and
 * the base DN, then runs a revocation check ("crl"), a chain check ("path"), or both. Until
 * setParameter succeeds, verify passes empty endpoint strings.
 */
package com.talvevo.attr;

import com.talvevo.certverify.CertVerifier;
import com.talvevo.certverify.ICertVerifier;
import com.talvevo.util.GetMinConnect;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class jitCertVerify {
  Logger logger;
  /**
   * Search base handed to the verifier; it stays "c=cn" unless setBaseDN replaces it.
   */
  private String pkiBaseDN = "c=cn";

  //PKI
  private String pkiIP = "";
  private String pkiPORT = "";

  /**
   * Pairs the i-th trimmed host with the i-th trimmed port into {ip, port} rows and returns the
   * row GetMinConnect selects for whichLdap. For example, hosts "h1, h2" and ports "389,636" give
   * {"h1","389"} and {"h2","636"}. If there are fewer ports than hosts, or anything else fails,
   * the error is logged and rethrown as LDAPException.
   */
  private String[] connectComp(String ip, String port, String whichLdap)
      throws com.talvevo.exception.LDAPException {
    try {
      StringTokenizer st = new StringTokenizer(ip, ",");
      Vector tempLdapIP = new Vector();
      String token = null;

      while (st.hasMoreTokens()) {
        token = st.nextToken();
        token = token.trim();
        tempLdapIP.add(token);
      }
      st = new StringTokenizer(port, ",");
      Vector tempLdapPort = new Vector();

      while (st.hasMoreTokens()) {
        token = st.nextToken();
        token = token.trim();
        tempLdapPort.add(token);
      }
      String[][] pdLdapInfo = new String[tempLdapIP.size()][2];
      for (int i = 0; i < tempLdapIP.size(); i++) {
        pdLdapInfo[i][0] = (String) tempLdapIP.get(i);
        pdLdapInfo[i][1] = (String) tempLdapPort.get(i);
      }
      return new GetMinConnect().getConnection(pdLdapInfo, whichLdap);
    }
    catch (Exception e) {
      logger.info("取得最快LDAP连接错误：" + e.toString());
      throw new com.talvevo.exception.LDAPException("取得最快LDAP连接错误");
    }
  }

  public jitCertVerify() {
    logger = Logger.getLogger("pmsLogger");
    try {
      // The log4j file is looked up in the JRE home directory; if configuring throws,
      // BasicConfigurator sets up default logging.
      String config = System.getProperty("java.home") + File.separator + "log4j.config";
      PropertyConfigurator.configure(config);
    }
    catch (Exception ex) {
      System.out.println("没有找到配置文件，系统使用默认配置...");
      BasicConfigurator.configure();
    }

  }

  public void setBaseDN(String dn) {
    pkiBaseDN = dn;
  }

  public void setParameter(String ip, String port) throws com.talvevo.exception.ParameterException,
      com.talvevo.exception.PKILDAPException {
    if (ip == null || ip.equals("")) {
      throw new com.talvevo.exception.ParameterException("PKI的IP参数不能为空");
    }
    else if (port == null || port.equals("")) {
      throw new com.talvevo.exception.ParameterException("PKI的Port参数不能为空");
    }
    StringTokenizer st = new StringTokenizer(ip, ",");

    int ipCount = st.countTokens();
    st = new StringTokenizer(port, ",");
    int portCount = st.countTokens();

    // StringTokenizer skips empty tokens, so "a,,b" counts as two hosts; "a,b" with port "389" is
    // rejected here before any connection attempt.
    if (ipCount != portCount) {
      throw new com.talvevo.exception.ParameterException("PKI的IP地址要与Port号一一对应");
    }

    try {
      String[] caFast = connectComp(ip, port, "pki");
      pkiIP = caFast[0];
      pkiPORT = caFast[1];

    }
    catch (com.talvevo.exception.LDAPException ex) {
      // The endpoint is cleared on failure, so verify never keeps using an endpoint chosen by an
      // earlier call.
      pkiIP = "";
      pkiPORT = "";
      logger.error("无法连接PKI的LDAP服务器");
      throw new com.talvevo.exception.PKILDAPException("无法连接PKI的LDAP服务器");
    }
  }

  public void verify(X509Certificate pkiCert, boolean isCheckCrl, boolean isCheckChain) throws
      com.talvevo.exception.LDAPException, com.talvevo.exception.GACertTimeException,
      com.talvevo.exception.GACertSignException, com.talvevo.exception.GACertCRLException, Exception {
    // Each call makes a fresh verifier from the current endpoint. If the crl check throws, the
    // path check is not reached.
    ICertVerifier verifier = new CertVerifier();
    verifier.setParameter(pkiIP, pkiPORT, pkiBaseDN);

    if (isCheckCrl) {
      verifier.check(pkiCert, "crl");

    }
    if (isCheckChain) {
      verifier.check(pkiCert, "path");

    }
  }
}
