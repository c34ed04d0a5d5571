/*
 * Returns a user's privileges or role names read from a PMI LDAP directory. The caller first sets
 * comma-separated host and port lists. On first use, init and initLdapConfig let GetMinConnect
 * choose one endpoint. That endpoint is stored in static fields shared by all instances, handed to
 * LDAPConfig, and marked by initFlag so later calls skip the choice. getUserPriv looks privileges
 * up by the certificate serial number in hex, and getRolePriv by role name; both go through
 * getPrivInfo and PMIDataWorker. getRoleValue instead downloads attribute certificates by serial
 * number and collects the role names they hold. When an LDAP call fails, the endpoint is cleared
 * and chosen again, then the work is retried once.
 */
package com.talvevo.attr;

import com.talvevo.util.GetMinConnect;

import java.io.ByteArrayInputStream;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jit.pms.ACCert.AttributeCertificate;
import jit.pms.ACCert.CertificateFactory;
import jit.pms.ACCert.X509Role;
import jit.pms.CertificateStore.AttrCertAndInfo;
import jit.pms.CertificateStore.CertStoreFactory;
import jit.pms.CertificateStore.LDAPCertStore;
import jit.pms.CertificateStore.LDAPCertStoreParameters;
import jit.pms.CertificateStore.X509ACFilter;
import jit.pms.certdistribution.LDAPConfig;
import jit.pms.certdistribution.LDAPException;
import jit.pms.certdistribution.PMIDataWorker;

public class jitPSPComp {
  /**
   * Comma-separated candidate hosts; the count must equal that of LDAPPort, since they are paired
   * by position.
   */
  private String LDAPIp; //LDAP的IP地址
  private String LDAPPort; //LDAP的端口号
  /**
   * Static, so an endpoint chosen by one instance is used by every instance; an empty string means
   * none has been chosen yet.
   */
  private static String finalIp = "";
  private static String finalPort = "";
  /**
   * Static; set only in initLdapConfig once an endpoint has been chosen, and from then on every
   * instance skips init.
   */
  private static boolean initFlag = false; //是否需要初始化标志，true标示不需要初始化

  //主要用来转化资源(功能）
  private String InfoConversion(String resName, String actionName) {
    // Keeps only the text after the first "|", and only if "|" is not the first character. It
    // splits that text on commas and emits "resName|action:" for each entry. For example, "r1"
    // with "x|read, write" gives "r1|read:r1|write:". A null input or an action without such a "|"
    // gives "".
    StringBuffer d = new StringBuffer();
    if ( (resName != null) && (actionName != null)) {
      if (actionName.indexOf("|") > 0) {
        actionName = actionName.substring(actionName.indexOf("|") + 1);
        StringTokenizer st = new StringTokenizer(actionName, ",");
        while (st.hasMoreTokens()) {
          d.append(resName).append("|").append(st.nextToken().trim()).append(":");
        }
      }
    }
    return d.toString();
  }

  //解析属性证书，返回以":"分隔的角色名称
  private String acParser(byte[] bytes) throws Exception {
    // Decodes the DER attribute certificate and appends each role name followed by ":", so roles A
    // and B give "A:B:". Any failure is rewrapped as a plain Exception carrying the cause text.
    StringBuffer priv = new StringBuffer();

    try {
      //进行属性证书的解析
      AttributeCertificate acparser = CertificateFactory.
          generateAttributeCertificate(bytes, "der");
      //收集角色信息
      X509Role[] roles = acparser.getRoles();
      for (int i = 0; i < roles.length; i++) {
        priv.append(roles[i].getRoleName()).append(":");
      }

      return priv.toString();
    }
    catch (Exception e) {
      throw new Exception(
          "jit.attr.JitAcCommp.acParser解析属性证书错误" + e.toString());
    }
  }

  private String dataParse(Vector data) {
    String temp = "";
    String action = "";
    String resName = "";
    StringBuffer sBuffer = new StringBuffer();

    // Each Hashtable must hold "action" and "resoid". The pieces are joined and the final ":" and
    // anything after it are cut, so "r1|read:r1|write:" becomes "r1|read:r1|write". Null or empty
    // data gives "".
    if ( (data != null) && (data.size() > 0)) {
      Hashtable ht = null;
      for (int i = 0; i < data.size(); i++) {
        ht = (Hashtable) data.get(i);
        action = (String) ht.get("action");
        resName = (String) ht.get("resoid");
        sBuffer.append(InfoConversion(resName, action));
      }
      temp = sBuffer.toString();
      if (temp.length() > 0) {
        temp = temp.substring(0, temp.lastIndexOf(":"));
      }
      return temp;
    }
    else {
      return temp;
    }
  }

  //下载属性证书
  private Collection downLoadAC(String baseDN, String appCode, String userInfo) throws Exception {

    LDAPCertStore certStore = null;
    LDAPCertStoreParameters csp = null;
    X509ACFilter acfilter = null;

    //查询条件的设定，缺省是用户证书的序列号
    try {
      acfilter = new X509ACFilter();
      // Attribute certificates are matched on the holder's serial number, which callers pass as
      // lowercase hex.
      acfilter.setCondition("x509acHolderPKCSerialNumber", userInfo);

    }
    catch (Exception ex) {
      throw new Exception(
          "jit.attr.JitAcCommp.getRoleAttCertX509" + ex.toString());
    }

    //选择基本专有名称,这个是基本的输入项，服务器的ip port basedn等
    baseDN = "CN=" + appCode + "," + baseDN;
    try {

      String ip = finalIp;
      String port = finalPort;
      if ( (ip == null) || (port == null)) {

        initLdapConfig();
        ip = finalIp;
        port = finalPort;
      }
      // The port string must be a decimal number; an empty one throws here and sends control to
      // the catch below.
      int portNumber = Integer.parseInt(port, 10);
      csp = new LDAPCertStoreParameters();
      csp.setParameters(ip, portNumber);
      csp.setLDAPBaseDN(baseDN);
      certStore = (LDAPCertStore) CertStoreFactory.generateCertStore("LDAP");
      certStore.setCertStoreParameters(csp);
    }
    catch (Exception e) {

      // The setup has failed, so finalIp is cleared to make initLdapConfig choose again, and the
      // setup is repeated once. Nothing catches this second attempt.
      System.out.println("执行紧急预案...............................重新选择LDAP！");
      finalIp = "";
      initLdapConfig();

      String ip = finalIp;
      String port = finalPort;

      int portNumber = Integer.parseInt(port, 10);
      csp = new LDAPCertStoreParameters();
      csp.setParameters(ip, portNumber);
      csp.setLDAPBaseDN(baseDN);
      certStore = (LDAPCertStore) CertStoreFactory.generateCertStore("LDAP");
      certStore.setCertStoreParameters(csp);

    }
    finally {
      //设定查询条件
      certStore.setFilter(acfilter);
      //开始查询属性证书
      return certStore.getCertificates();
    }
  }

  public String getLDAPIp() {
    return LDAPIp;
  }

  public String getLDAPPort() {
    return LDAPPort;
  }

  private String getPrivInfo(String queryDN, String info,
                             String appCode, String localCode) throws
      LDAPException {
    // Returns "" without touching LDAP when queryDN, info or appCode is null or empty; localCode
    // is never read.
    if ( (queryDN == null) || queryDN.length() == 0
        || (info == null) || info.length() == 0
        || (appCode == null) || appCode.length() == 0) {
      return "";
    }
    else {
      String priv = "";
      // Because initFlag is static, only the first call across all instances runs init.
      if (!initFlag) {
        try {
          init();
        }
        catch (LDAPException e) {
          throw e;
        }
      }
      // The search base puts the application node first; appCode "app1" and queryDN "o=x,c=cn"
      // give "cn=app1,o=x,c=cn".
      queryDN = "cn=" + appCode + "," + queryDN;
      PMIDataWorker temp = new PMIDataWorker();
      Vector privInfo = null;
      try {
        privInfo = temp.getOneUserInfo(queryDN, info);
        if ( (privInfo != null) && (privInfo.size() > 0)) {
          priv = dataParse(privInfo);
        }
      }
      catch (LDAPException ex) {
        // Clearing finalIp forces initLdapConfig to pick and apply an endpoint again, then the
        // query is retried once. A second failure of any kind becomes an LDAPException.
        finalIp = "";
        try {
          //按照顺序重新连接LDAP
          initLdapConfig();
          privInfo = temp.getOneUserInfo(queryDN, info);
          if ( (privInfo != null) && (privInfo.size() > 0)) {
            priv = dataParse(privInfo);
          }
        }
        catch (Exception e) {
          throw new LDAPException(
              "IllegalArgumentException", "com.talvevo.pms.psp.jitpspcomp",
              "连接LDAP异常！");
        }
      }
      finally {
        // The result has already been copied into priv, so the vector can be emptied here even on
        // the return path.
        if (privInfo != null) {
          privInfo.clear();
        }
        privInfo = null;
        temp = null;
      }
      return priv;
    }
  }

  //根据角色名称返回功能信息，这个没有角色生效日期的判断，大家使用的时候注意
  public String getRolePriv(String queryDN, String roleName,
                            String appCode, String localCode) throws LDAPException {
    try {
      // Same lookup as getUserPriv, but keyed by a role name instead of a certificate serial.
      return getPrivInfo(queryDN, roleName, appCode, localCode);
    }
    catch (LDAPException e) {
      throw e;
    }
  }

  public String getRoleValue(String queryDN, X509Certificate cert,
                             String appCode, String localCode) throws
      LDAPException {
    // Returns "" for missing arguments; localCode is never read.
    if ( (queryDN == null) || queryDN.length() == 0 || (cert == null)
        || (appCode == null) || appCode.length() == 0) {
      return "";
    }
    else {
      if (!initFlag) {
        try {
          init();
        }
        catch (LDAPException e) {
          throw e;
        }
      }
      String priv = null;
      StringBuffer sBuffer = new StringBuffer();
      try {
        // BigInteger.toString(16) gives lowercase hex without leading zeros, so serial 255 is
        // searched as "ff".
        Vector collect = (Vector) downLoadAC(queryDN, appCode,
                                             cert.getSerialNumber().toString(16));
        String tempPriv = null;
        // When no attribute certificate is found, priv stays null, so this path returns null
        // rather than "".
        if (collect.size() > 0) {
          //剖析属性证书
          for (int i = 0; i < collect.size(); i++) {
            AttrCertAndInfo tmpAtt = (AttrCertAndInfo) collect.get(i);
            tempPriv = acParser(tmpAtt.getCert());
            if ( (tempPriv != null) && (tempPriv.length() > 0)) {
              sBuffer.append(tempPriv);
            }
          }
          priv = sBuffer.toString();
          if (priv != null && priv.length() > 0) {
            // Drops the trailing ":" left by acParser, so "A:B:" becomes "A:B".
            priv = priv.substring(0, priv.lastIndexOf(":"));
          }
        }
        return priv;
      }
      catch (Exception e) {
        // Download and parse errors of any kind reach the caller as an LDAPException holding the
        // cause's text.
        throw new LDAPException(
            "IllegalArgumentException", "com.talvevo.pms.psp.jitpspcomp",
            e.toString());
      }
    }
  }

  public String getRoleValue(String queryDN, byte[] cert, String appCode,
                             String localCode) throws LDAPException {
    if ( (queryDN == null) || queryDN.length() == 0 || (cert == null)
        || cert.length == 0
        || (appCode == null) || appCode.length() == 0) {
      return "";
    }
    else {
      if (!initFlag) {
        try {
          init();
        }
        catch (LDAPException e) {
          throw e;
        }
      }
      try {
        // Parses the bytes with the platform X.509 factory and delegates. The delegate's own init
        // check is then skipped because initFlag is already set.
        java.security.cert.CertificateFactory factory = java.security.cert.CertificateFactory.getInstance("X.509");
        ByteArrayInputStream in = new ByteArrayInputStream(cert);
        X509Certificate inCert = (X509Certificate) factory.
            generateCertificate(in);
        return getRoleValue(queryDN, inCert, appCode, localCode);

      }
      catch (Exception e) {
        throw new LDAPException(
            "IllegalArgumentException", "com.talvevo.pms.psp.jitpspcomp",
            e.getMessage());
      }
    }
  }

  public String getUserPriv(String queryDN, byte[] cert, String appCode,
                            String localCode) throws
      LDAPException {
    if ( (queryDN == null) || queryDN.length() == 0 || (cert == null)
        || cert.length == 0
        || (appCode == null) || appCode.length() == 0) {
      return "";
    }
    else {
      if (!initFlag) {
        try {
          init();
        }
        catch (LDAPException e) {
          throw e;
        }
      }
      try {
        // Only IO and certificate errors are mapped to the fixed message; an LDAPException from
        // the lookup is rethrown as is.
        java.security.cert.CertificateFactory factory = java.security.cert.CertificateFactory.getInstance("X.509");
        ByteArrayInputStream in = new ByteArrayInputStream(cert);
        X509Certificate inCert = (X509Certificate) factory.
            generateCertificate(in);
        in.close();
        return getUserPriv(queryDN, inCert, appCode, localCode);
      }
      catch (java.io.IOException e) {
        throw new LDAPException(
            "IllegalArgumentException", "com.talvevo.pms.psp.jitpspcomp",
            "构造X509证书出错！");
      }
      catch (java.security.cert.CertificateException e) {
        throw new LDAPException(
            "IllegalArgumentException", "com.talvevo.pms.psp.jitpspcomp",
            "构造X509证书出错！");
      }
      catch (LDAPException e) {
        throw e;
      }

    }
  }

  //用户系统功能
  //获得用户系统功能同时是返回的参数是1.2.3.4-1（"参数一|参数2：参数一|参数2"）的字符串.
  //queryDN，针对各个系统的某一点上基点DN如c=cn@o=jit,...
  //cert，用户的证书
  //appCode，应用系统的代码
  public String getUserPriv(String queryDN, X509Certificate cert,
                            String appCode, String localCode) throws
      LDAPException {
    try {
      // The serial number in lowercase hex is the key under which getPrivInfo searches the user's
      // entry.
      if ( (cert == null) || (queryDN == null) || queryDN.length() == 0
          || (appCode == null) || appCode.length() == 0) {
        return "";
      }
      else {
        return getPrivInfo(queryDN, cert.getSerialNumber().toString(16), appCode,
                           localCode);
      }
    }
    catch (LDAPException e) {
      throw e;
    }
  }

  //通过用户角色获得用户信息 上一方法的辅助功能
  private String getUserRolePriv(String queryDN, X509Certificate cert,
                                 String appCode, String localCode) throws
      LDAPException {
    // Expands a user's roles into privileges. It takes the role names from the attribute
    // certificates, looks up each role's privileges, and merges them into one colon-separated
    // string.
    String priv = "";
    String role = null;
    try {
      role = getRoleValue(queryDN, cert, appCode, appCode);
      StringTokenizer st = new StringTokenizer(role, ":");
      StringTokenizer st1;
      String temp = "";
      String tempPriv = "";
      StringBuffer sBuffer = new StringBuffer();
      while (st.hasMoreTokens()) {
        temp = getRolePriv(queryDN, st.nextToken(), appCode, appCode);
        if (temp != null) {
          st1 = new StringTokenizer(temp, ":");
          while (st1.hasMoreTokens()) {
            tempPriv = st1.nextToken();
            // Duplicates are found by a substring test on the whole buffer. So a privilege
            // contained in one already added, such as "r1|read" after "r1|readall:", is also left
            // out.
            if (sBuffer.toString().indexOf(tempPriv) == -1) {
              sBuffer.append(tempPriv).append(":");
            }
          }
        }
      }
      priv = sBuffer.toString();
      if (priv.length() > 0) {
        priv = priv.substring(0, priv.lastIndexOf(":"));
      }
      return priv;
    }
    catch (LDAPException ex) {
      throw ex;
    }
  }

  private void init() throws LDAPException {
    if (!initFlag) {
      // LDAPIp and LDAPPort must have been set through the setters; an endpoint is chosen only if
      // none is stored yet.
      if ( (LDAPIp == null) || (LDAPPort == null)) {
        throw new LDAPException("IllegalArgumentException",
                                "com.talvevo.pms.psp.jitpspcomp",
                                "LDAP端口和IP未正确设置！");
      }
      if ( (finalIp == null) || (finalIp.length() == 0) || (finalPort == null) ||
          (finalPort.length() == 0)) {
        try {
          initLdapConfig();
        }
        catch (Exception e) {
          throw new LDAPException("IllegalArgumentException",
                                  "com.talvevo.pms.psp.jitpspcomp",
                                  "连接LDAP异常！");
        }
      }
    }
  }

  private void initLdapConfig() throws Exception {
    try {
      // Builds the same position-paired {ip, port} rows as jitCertVerify.connectComp, here
      // choosing among "pmi" servers.
      StringTokenizer st = new StringTokenizer(LDAPIp, ",");
      Vector tempLdapIP = new Vector();
      String token = null;

      while (st.hasMoreTokens()) {
        token = st.nextToken();
        token = token.trim();
        tempLdapIP.add(token);
      }
      st = new StringTokenizer(LDAPPort, ",");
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
      synchronized (finalIp) {
        // Checked again inside the lock, so an endpoint already stored by another call is kept and
        // no new choice is made.
        if ( (finalIp == null) || finalIp.length() == 0) {
          GetMinConnect min = new GetMinConnect();
          String[] ldapInfo = min.getConnection(pdLdapInfo, "pmi");
          // If GetMinConnect returns nothing, finalIp and finalPort keep their earlier values.
          // parseInt of an empty finalPort then throws and surfaces as the wrapped Exception.
          if ( (ldapInfo != null) && (ldapInfo.length > 0)) {
            finalIp = ldapInfo[0];
            finalPort = ldapInfo[1];
          }
          LDAPConfig config = new LDAPConfig();
          config.setPort(Integer.parseInt(finalPort));
          config.setHost(finalIp);
          // initFlag becomes true only after the chosen host and port have been handed to
          // LDAPConfig.
          initFlag = true;
        }
      }
    }
    catch (Exception e) {
      throw new Exception(
          "jit.attr.JitAcCommp.getRoleAttCertX509无法获取正确的LDAP信息" + e.toString());
    }
  }

  //设置必要的参数
  public void setLDAPIp(String LDAPIp) {
    // Nothing is checked here; a new list takes effect only when the endpoint is chosen next, that
    // is, while finalIp is empty.
    this.LDAPIp = LDAPIp;
  }

  //端口
  public void setLDAPPort(String LDAPPort) {
    // Must hold as many comma-separated ports as LDAPIp holds hosts, in the same order.
    this.LDAPPort = LDAPPort;
  }
}
