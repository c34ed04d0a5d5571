/*
 * Implements DataWorker over an LDAP directory. It keeps a tree of application, department, user,
 * resource, action and role entries, plus the jitpmsaction strings stored on resource entries.
 * Every public method except addResNodeBat opens its own LDAPOperation, does its reads and writes,
 * and closes the connection in a finally block, so no state carries from one call to the next.
 * Most add methods build the DN as cn=name plus the parent DN, refuse a DN that already exists,
 * and store that DN in jitpmscurrentlydn. Most read methods return a Vector of Hashtables keyed
 * CATEGORY_ID, CATEGORY_PID, CATEGORY_NAME and CATEGORY_TYPE. Failures are rethrown as
 * LDAPException with a method path and a description, except in isExist, which returns false.
 */
package jit.pms.certdistribution;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

/**
 * Has no fields, so an instance carries nothing between calls; every result depends only on the
 * directory contents at the time of the call.
 */
public class  PMIDataWorker implements DataWorker{

  // 转义LDAP过滤器中的特殊字符
  private static String escapeFilterValue(String value) {
    // Builds the escaped copy one character at a time. Each of backslash, asterisk, both
    // parentheses and NUL becomes a backslash plus two hex digits, and every other character is
    // copied as is. For example, a*(b) becomes a\2a\28b\29. A value escaped this way is matched
    // literally when placed inside a filter. A null value throws at value.length(), so callers
    // check for null first.
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\':
          sb.append("\\5c");
          break;
        case '*':
          sb.append("\\2a");
          break;
        case '(':
          sb.append("\\28");
          break;
        case ')':
          sb.append("\\29");
          break;
        case '\0':
          sb.append("\\00");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Reads the jitpmsaction values of the resource entry at basedn and replaces every value
   * containing sn with action. If no value contains sn, or the entry has no values, action is
   * appended instead. The whole rebuilt list is then passed to modifyNode. Example: with values
   * u1:read and u2:write, sn u1 and action u1:all, the result is u1:all and u2:write. With sn u3,
   * u1:read, u2:write and u1:all result.
   */
  public void addAction(String basedn, String sn, String action) throws
      LDAPException {
    // Every argument is checked before a connection is opened, so an empty argument never reaches
    // the directory.
    if (basedn == null || basedn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addAction()",
                              "资源节点参数为空！");
    }
    if (sn == null || sn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addAction()",
                              "序列号参数为空！");
    }
    if (action == null || action.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addAction()",
                              "动作参数为空！");
    }
    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();

      // 取出已增加的方法
      String filter = "(&(objectclass=jitpmsresclass)" + "(jitpmscurrentlydn="
          + escapeFilterValue(basedn) + "))";
      String[] attrs = {"jitpmsaction"};
      // The search is rooted at basedn itself. A null result is treated the same as finding no
      // values.
      Vector vaction = opt.mysearch(basedn, filter, attrs);
      Attributes attributes = new BasicAttributes(true);
      // oldatt starts out empty, so when nothing is found its size is 0 and control goes to the
      // append branch at 97.
      Attribute oldatt = new BasicAttribute("jitpmsaction");
      Attribute newatt = new BasicAttribute("jitpmsaction");
      if (vaction != null) {
        // If several entries come back, each one overwrites oldatt, so only the last entry's
        // values are used. ac.get returns null when that entry has no jitpmsaction, and the check
        // at 80 covers that case.
        for (int i = 0; i < vaction.size(); i++) {
          Attributes ac = (Attributes) vaction.get(i);
          oldatt = ac.get("jitpmsaction");
        }
      }
      if (oldatt != null && oldatt.size() > 0) {
        boolean flag = false;
        for (int i = 0; i < oldatt.size(); i++) {
          String tempa = (String) oldatt.get(i);
          // The match is a substring test, not equality. For example, sn 12 also matches a value
          // such as 123:read.
          if (tempa.indexOf(sn) > -1) {
            // newatt is an unordered BasicAttribute, whose add ignores a value it already holds.
            // So when two values contain sn, they collapse into a single copy of action.
            newatt.add(action);
            flag = true;
          }
          else {
            newatt.add(tempa);
          }
        }
        // No value contained sn, so action is added next to the values that were kept.
        if (!flag) {
          newatt.add(action);
        }
      }
      else {
        newatt.add(action);
      }

      // newatt carries the complete list, kept values and replaced ones together, not only the
      // changed value.
      attributes.put(newatt);
      opt.modifyNode(basedn, attributes);
    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.addAction()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.addAction()",
                              "未知错误：" + e.toString());
    }
    finally {
      // Runs whether the write succeeded or threw, so the connection opened at 64 is released on
      // every path that created it.
      opt.closeConnection();
    }
  }


  /**
   * Creates the entry cn=appoid,c=cn directly under c=cn, so an application node never takes a
   * parent DN. Example: appoid app1 gives cn=app1,c=cn.
   */
  public void addAppNode(String appoid) throws LDAPException {
    if (appoid == null || appoid.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addAppNode()",
                              "增加应用时节点名字为空！");
    }
    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();

      // 判断节点的DN是否已经存在
      String maxName = "cn=" + appoid + ",c=cn";
      // Checking first turns a duplicate into a specific message instead of whatever error add
      // would report.
      if (opt.IsExitEntry(maxName)) {
        // This throw is inside the try block, so the catch at 152 rewraps it and keeps the
        // duplicate message as the description.
        throw new LDAPException("LDAPException",
                                "jit.pms.certdistribution.PMIDataWorker.addAppNode()",
                                "重复添加应用节点！");
      }

      // 增加节点
      Attributes attributes = new BasicAttributes(true);
      // The standard person object class requires both cn and sn, which is why appoid is stored
      // under each of them.
      Attribute att = new BasicAttribute("objectclass");
      att.add("top");
      att.add("person");
      Attribute att1 = new BasicAttribute("cn");
      att1.add(appoid);
      Attribute att2 = new BasicAttribute("sn");
      att2.add(appoid);

      attributes.put(att);
      attributes.put(att1);
      attributes.put(att2);
      opt.add(maxName, attributes);
    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.addAppNode()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.addAppNode()",
                              "未知错误：" + e.toString());
    }
    finally {
      opt.closeConnection();
    }
  }


  /**
   * Adds a department under fatherdn. Example: name sales and fatherdn cn=app1,c=cn give the entry
   * cn=sales,cn=app1,c=cn.
   */
  public void addDep(String fatherdn, String name) throws LDAPException {
    if (fatherdn == null || fatherdn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addDep()",
                              "父节点参数为空！");
    }
    if (name == null || name.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addDep()",
                              "当前节点名参数为空！");
    }
    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();
      // name and fatherdn are joined as given, so the caller supplies RDN-ready text.
      String theNode = "cn=" + name + "," + fatherdn;
      if (opt.IsExitEntry(theNode)) {
        throw new LDAPException("LDAPException",
                                "jit.pms.certdistribution.PMIDataWorker.addDep()",
                                "重复添加部门节点！");
      } // 判断节点的DN是否已经存在

      // 增加节点
      Attributes attributes = new BasicAttributes(true);
      Attribute att = new BasicAttribute("objectclass");
      att.add("top");
      att.add("jitpmsdepclass");
      Attribute nodename = new BasicAttribute("jitpmsnodename");
      nodename.add(name);
      Attribute state = new BasicAttribute("jitpmsnodestate");
      // A department is always stored as a folder, and the read methods report it with
      // CATEGORY_TYPE folder.
      state.add("folder");
      Attribute mycn = new BasicAttribute("cn");
      mycn.add(name);
      // Stores the entry's own DN as an attribute. The read methods ask for it and cut it at the
      // first comma to get the parent ID.
      Attribute current = new BasicAttribute("jitpmscurrentlydn");
      current.add(theNode);

      attributes.put(att);
      attributes.put(nodename);
      attributes.put(state);
      attributes.put(mycn);
      attributes.put(current);
      opt.add(theNode, attributes);
    } // end try
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.addDep()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.addDep()",
                              "未知错误" + e.toString());
    }
    finally {
      opt.closeConnection();
    }
  }


  /**
   * Adds an action node of class jitpmsactclass under fatherdn. Its state is stored as given and
   * later reported by getOpt as CATEGORY_TYPE.
   */
  public void addOpt(String fatherdn, String myopt, String state) throws
      LDAPException {
    if (fatherdn == null || fatherdn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addOpt()",
                              "父节点DN不能为空！");
    }
    if (myopt == null || myopt.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addOpt()",
                              "动作节点名不能为空！");
    }
    if (state == null || state.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addOpt()",
                              "所增加动作节点状态不能为空！");
    }
    // The comparison is case-sensitive, so File or FOLDER is rejected.
    if (!state.equals("file") && !state.equals("folder")) { // 节点状态只能为file或者folder
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addOpt()",
                              "节点状态只允许为file或者folder！");
    }

    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();

      // 判断节点的DN是否已经存在
      String maxName = "cn=" + myopt + "," + fatherdn;
      if (opt.IsExitEntry(maxName)) {
        throw new LDAPException("LDAPException",
                                "jit.pms.certdistribution.PMIDataWorker.addOpt()",
                                "重复添加动作节点！");
      }

      // 增加节点
      Attributes attributes = new BasicAttributes(true);
      Attribute att = new BasicAttribute("objectclass");
      att.add("top");
      att.add("jitpmsactclass");
      Attribute current = new BasicAttribute("jitpmscurrentlydn");
      current.add(maxName);
      Attribute nodename = new BasicAttribute("jitpmsnodename");
      nodename.add(myopt);
      Attribute mycn = new BasicAttribute("cn");
      mycn.add(myopt);
      Attribute mystate = new BasicAttribute("jitpmsnodestate");
      mystate.add(state);

      attributes.put(att);
      attributes.put(current);
      attributes.put(nodename);
      attributes.put(mycn);
      attributes.put(mystate);
      opt.add(maxName, attributes);
    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.addOpt()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.addOpt()",
                              "未知错误：" + e.toString());
    }
    finally {
      opt.closeConnection();
    }
  }

  /**
   * Adds a resource node of class jitpmsresclass. These are the entries that addAction,
   * modifyAction, delUserAction and getOneUserInfo search for jitpmsaction values.
   */
  public void addResNode(String fatherdn, String nodeName, String state) throws
      LDAPException {
    // 参数检验
    if (fatherdn == null || fatherdn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addResNode()",
                              "父节点参数为空！");
    }
    if (nodeName == null || nodeName.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addResNode()",
                              "当前节点名参数为空！");
    }
    if (state == null || state.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addResNode()",
                              "当前节点状态参数为空！");
    }
    if (!state.equals("file") && !state.equals("folder")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addResNode()",
                              "节点状态只允许为file或者folder！");
    }

    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();

      // 判断节点的DN是否已经存在
      String maxName = "cn=" + nodeName + "," + fatherdn;
      if (opt.IsExitEntry(maxName)) {
        throw new LDAPException("LDAPException",
                                "jit.pms.certdistribution.PMIDataWorker.addResNode()",
                                "重复添加资源节点信息！");
      }

      // 增加节点
      Attributes attributes = new BasicAttributes(true);
      Attribute att = new BasicAttribute("objectclass");
      att.add("top");
      att.add("jitpmsresclass");
      Attribute current = new BasicAttribute("jitpmscurrentlydn");
      current.add(maxName);
      Attribute nodename = new BasicAttribute("jitpmsnodename");
      nodename.add(nodeName);
      Attribute mycn = new BasicAttribute("cn");
      mycn.add(nodeName);
      Attribute mystate = new BasicAttribute("jitpmsnodestate");
      mystate.add(state);

      attributes.put(att);
      attributes.put(current);
      attributes.put(nodename);
      attributes.put(mycn);
      attributes.put(mystate);

      opt.add(maxName, attributes);
    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.addResNode()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.addResNode()",
                              "未知错误：" + e.toString());
    }
    finally {
      opt.closeConnection();
    }
  }


  /**
   * Creates the path str below basedn one level at a time. Missing intermediate levels become
   * folder nodes, and only the last part gets the requested state.
   */
  public void addResNodeBat(String basedn, String str, String state) throws
      LDAPException {
    // 参数检验
    if (basedn == null || basedn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addResNodeBat()",
                              "父节点参数为空！");
    }
    if (str == null || str.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addResNodeBat()",
                              "当前节点参数为空！");
    }
    if (state == null || state.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addResNodeBat()",
                              "当前节点状态为空！");
    }
    if (!state.equals("file") && !state.equals("folder")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addResNodeBat()",
                              "节点状态只允许为file或者folder！");
    }

    // No connection is held here. Each isExist and addResNode call opens and closes its own, so a
    // path of n parts uses up to 2n-1 connections. Nodes created before a failure stay in place.
    try {
      // StringTokenizer treats each character of the platform separator as a delimiter and skips
      // empty tokens, so leading or doubled separators never produce an empty name.
      StringTokenizer st = new StringTokenizer(str, File.separator);
      Vector partInfo = new Vector();
      while (st.hasMoreTokens()) {
        String temp = st.nextToken();
        partInfo.add(temp);
      }

      // i is declared outside the loop so that after the loop it indexes the last token. If str
      // holds only separators, there are no tokens and get(0) throws, which surfaces as the
      // unknown-error LDAPException.
      int i = 0;
      // Example with separator / on base cn=r,c=cn and str a/b/c: cn=a,cn=r,c=cn and
      // cn=b,cn=a,cn=r,c=cn are made as folders if absent, then c is added under the second one.
      for (i = 0; i < partInfo.size() - 1; i++) {
        String temp = (String) partInfo.get(i);
        // isExist reports false on a lookup error as well as on absence. In either case addResNode
        // runs and its own existence check decides.
        if (!this.isExist("cn=" + temp + "," + basedn)) {
          this.addResNode(basedn, temp, "folder");
        }
        // basedn is moved down one level so that the next part is looked up and created beneath
        // this one.
        basedn = "cn=" + temp + "," + basedn;
      }
      // 增加最后一个节点
      this.addResNode(basedn, (String) partInfo.get(i), state);

    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.addResNodeBat()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.addResNodeBat()",
                              "未知错误：" + e.toString());
    }

  }


  /**
   * Adds a role node of class jitpmspartroleclass with the given file or folder state. getRoleInfo
   * later lists these entries.
   */
  public void addRole(String fatherdn, String name, String state) throws
      LDAPException {
    // 参数检验
    if (fatherdn == null || fatherdn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addRole()",
                              "父节点参数为空！");
    }
    if (name == null || name.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addRole()",
                              "当前节点名参数为空！");
    }
    if (state == null || state.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addRole()",
                              "增加节点状态参数为空！");
    }
    if (!state.equals("file") && !state.equals("folder")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addRole()",
                              "节点状态只允许为file或者folder！");
    }

    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();
      String theNode = "cn=" + name + "," + fatherdn;

      // 判断节点的DN是否已经存在
      if (opt.IsExitEntry(theNode)) {
        throw new LDAPException("LDAPException",
                                "jit.pms.certdistribution.PMIDataWorker.addRole()",
                                "重复添加局部角色节点！");
      }

      // 增加节点
      Attributes attributes = new BasicAttributes(true);
      Attribute att = new BasicAttribute("objectclass");
      att.add("top");
      att.add("jitpmspartroleclass");
      Attribute current = new BasicAttribute("jitpmscurrentlydn");
      current.add(theNode);
      Attribute nodename = new BasicAttribute("jitpmsnodename");
      nodename.add(name);
      Attribute mycn = new BasicAttribute("cn");
      mycn.add(name);
      Attribute mystate = new BasicAttribute("jitpmsnodestate");
      mystate.add(state);

      attributes.put(att);
      attributes.put(current);
      attributes.put(nodename);
      attributes.put(mycn);
      attributes.put(mystate);
      opt.add(theNode, attributes);
    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.addRole()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.addRole()",
                              "未知错误" + e.toString());
    }
    finally {
      opt.closeConnection();
    }
  }


  /**
   * Adds a user entry under fatherdn that records the certificate's subject DN and serial number.
   * The node state is always file.
   */
  public void addUser(String fatherdn, String name, X509Certificate x509,
                      String info) throws LDAPException {

    if (fatherdn == null || fatherdn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addUser()",
                              "父节点名字为空！");
    }
    if (name == null || name.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addUser()",
                              "当前节点名字为空！");
    }
    // Only the certificate is checked for null here; info may be null or empty and only decides
    // whether jitpmsinfo is written.
    if (x509 == null) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.addUser()",
                              "证书为空！");
    }

    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();

      // 判断节点的DN是否已经存在
      String maxName = "cn=" + name + "," + fatherdn;
      if (opt.IsExitEntry(maxName)) {
        throw new LDAPException("LDAPException",
                                "jit.pms.certdistribution.PMIDataWorker.addUser()",
                                "用户节点添加重复！");
      }
      Attributes attributes = new BasicAttributes(true);
      Attribute att = new BasicAttribute("objectclass");
      att.add("top");
      att.add("jitpmspersonclass");
      String x509dn = x509.getSubjectDN().toString();
      // The serial number is written in lowercase hex, as BigInteger.toString(16) produces.
      String x509sn = x509.getSerialNumber().toString(16);
      // Pads the serial on the left to 32 hex digits. Example: serial 255 becomes ff, then 30
      // zeros followed by ff. A serial already 32 digits or longer is left as it is.
      while (x509sn.length() < 32) { // 序列号不足32位时补零
        x509sn = "0" + x509sn;
      }
      Attribute jitdn = new BasicAttribute("jitpmsdn");
      jitdn.add(x509dn);
      Attribute attx509sn = new BasicAttribute("jitpmssn");
      attx509sn.add(x509sn);
      Attribute attname = new BasicAttribute("jitpmsnodename");
      attname.add(name);
      Attribute mydn = null;
      // jitpmsinfo is only stored when info has text, so a user entry may lack it. getUserInfo and
      // getDepAndUserInfo allow for that.
      if (info != null && !info.equals("")) {
        mydn = new BasicAttribute("jitpmsinfo");
        mydn.add(info);
        attributes.put(mydn);
      }
      Attribute att1 = new BasicAttribute("cn");
      att1.add(name);
      // jitpmsfatherdn keeps fatherdn exactly as the caller passed it.
      Attribute father = new BasicAttribute("jitpmsfatherdn");
      father.add(fatherdn);
      Attribute nodestate = new BasicAttribute("jitpmsnodestate");
      nodestate.add("file");
      Attribute current = new BasicAttribute("jitpmscurrentlydn");
      current.add(maxName);

      attributes.put(att);
      attributes.put(jitdn);
      attributes.put(attx509sn);
      attributes.put(attname);
      attributes.put(att1);
      attributes.put(father);
      attributes.put(nodestate);
      attributes.put(current);
      opt.add(maxName, attributes);

    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.addUser()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.addUser()",
                              "未知错误：" + e.toString());
    }
    finally {
      opt.closeConnection();
    }

  }


  /**
   * Hands entryDN to LDAPOperation.delete after checking that it is not empty; no existence check
   * is made first.
   */
  public void delNode(String entryDN) throws LDAPException {
    // 删除指定节点
    if (entryDN == null || entryDN.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.delNode()",
                              "被删除节点参数为空！");
    }
    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();
      opt.delete(entryDN);
    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.delNode()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.delNode()",
                              "未知错误：" + e.toString());
    }
    finally {
      opt.closeConnection();
    }
  }

  /**
   * Passes basedn and delself unchanged to LDAPOperation.deleteTree, after checking only that
   * basedn is not empty.
   */
  public void delTreeNode(String basedn, boolean delself) throws LDAPException {
    // 删除节点树
    if (basedn == null || basedn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.delTreeNode()",
                              "被删除节点参数为空！");
    }

    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();
      opt.deleteTree(basedn, delself);
    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.delTreeNode()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.delTreeNode()",
                              "未知错误：" + e.toString());
    }
    finally {
      opt.closeConnection();
    }
  }


  /**
   * Removes every jitpmsaction value of the resource at delDN that contains info as a substring.
   * If it has none, the method throws a "no permission information" error.
   */
  public void delUserAction(String delDN, String info) throws LDAPException {
    // 参数检验
    if (delDN == null || delDN.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.delUserAction()",
                              "资源节点参数为空！");
    }
    if (info == null || info.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.delUserAction()",
                              "人员信息参数为空！");
    }

    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();

      // 布置查询filter，取出所查资源的所有动作
      String filter = "(&(objectclass=jitpmsresclass)(jitpmscurrentlydn=" +
          escapeFilterValue(delDN) + ")(jitpmsaction=*" + escapeFilterValue(info) + "*))";
      String[] attrs = {
          "jitpmsaction"};
      Vector vaction = opt.mysearch(delDN, filter, attrs);
      Attributes attributes = new BasicAttributes(true);
      Attribute oldatt = new BasicAttribute("jitpmsaction");
      Attribute newatt = new BasicAttribute("jitpmsaction");
      // Only a null result leads to the else branch. Otherwise the first entry returned supplies
      // the values.
      if (vaction != null) {
        Attributes ac = (Attributes) vaction.get(0);
        oldatt = ac.get("jitpmsaction");

        // 修改权限信息
        for (int i = 0; i < oldatt.size(); i++) {
          String temp = (String) oldatt.get(i);
          // A value is kept only if it does not contain info. Example: with u1:r and u2:w and info
          // u1, only u2:w is kept. If every value contains info, newatt is passed on empty.
          if (temp.indexOf(info) == -1) {
            newatt.add(temp);
          }
        }
        attributes.put(newatt);
        opt.modifyNode(delDN, attributes);
      }
      else {
        // This throw is inside the try block, so the catch at 697 rewraps it and keeps the message
        // as the description.
        throw new LDAPException("LDAPException",
                                "jit.pms.certdistribution.PMIDataWorker.delTreeNode()",
                                "指定的资源节点下无权限信息！");
      }

    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.delTreeNode()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.delTreeNode()",
                              "未知错误：" + e.toString());
    }
    finally {
      opt.closeConnection();
    }
  }


  /**
   * Runs two searches from basedn and appends their rows to one Vector: department rows first with
   * CATEGORY_TYPE folder, then user rows with CATEGORY_TYPE file.
   */
  public Vector getDepAndUserInfo(String basedn) throws LDAPException {
    // 参数检验
    if (basedn == null || basedn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.getDepAndUserInfo()",
                              "查询基DN参数为空！");
    }

    Vector v = new Vector();
    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();

      // 布置filter查询节点类型为，部门节点信息
      String filter = "(objectclass=jitpmsdepclass)";
      String[] attrs = {
          "jitpmscurrentlydn", "jitpmsnodename"};
      Vector depInfo = opt.mysearch(basedn, filter, attrs);
      if (depInfo != null) {
        for (int i = 0; i < depInfo.size(); i++) {
          Attributes ac = (Attributes) depInfo.get(i);
          Attribute jitdn = ac.get("jitpmscurrentlydn");
          // An entry lacking jitpmscurrentlydn or jitpmsnodename makes ac.get return null. The
          // call then fails with the unknown-error wrap.
          String dn = (String) jitdn.get(0);
          Hashtable ht = new Hashtable();
          ht.put("CATEGORY_ID", dn);

          // 获取父部门节点的DN
          int theLength = dn.indexOf(",");
          String father = "";
          if (theLength > 0) {
            father = dn.substring(theLength + 1, dn.length());
          }
          ht.put("CATEGORY_PID", father);
          Attribute jitcn = ac.get("jitpmsnodename");
          ht.put("CATEGORY_NAME", (String) jitcn.get(0));
          ht.put("CATEGORY_TYPE", "folder");
          v.add(ht);
        }
      }

      // 查询节点类型为，用户信息
      String userfilter = "(objectclass=jitpmspersonclass)";
      String[] userattrs = {
          "jitpmssn", "jitpmsdn", "jitpmsnodename", "jitpmscurrentlydn",
          "jitpmsinfo"};
      // The user rows carry the certificate fields from addUser under pkcsn and pkcdn in addition
      // to the CATEGORY keys.
      Vector userInfo = opt.mysearch(basedn, userfilter, userattrs);
      if (userInfo != null) {
        for (int i = 0; i < userInfo.size(); i++) {
          Hashtable ht = new Hashtable();
          Attributes ac = (Attributes) userInfo.get(i);
          Attribute pkcsn = ac.get("jitpmssn");
          Attribute pkcdn = ac.get("jitpmsdn");
          Attribute jitname = ac.get("jitpmsnodename");
          Attribute info = ac.get("jitpmsinfo");
          Attribute jitdn = ac.get("jitpmscurrentlydn");
          String dn = (String) jitdn.get(0);
          ht.put("CATEGORY_ID", (String) jitdn.get(0));

          // 获取父部门节点的DN
          int theLength = dn.indexOf(",");
          String father = "";
          if (theLength > 0) {
            father = dn.substring(theLength + 1, dn.length());
          }
          ht.put("CATEGORY_PID", father);
          ht.put("CATEGORY_NAME", (String) jitname.get(0));
          ht.put("CATEGORY_TYPE", "file");
          ht.put("pkcsn", (String) pkcsn.get(0));
          ht.put("pkcdn", (String) pkcdn.get(0));
          String temp = null;
          // When the entry has no jitpmsinfo, info is null and info.get throws. The exception is
          // caught, temp stays null and the jitinfo key is left out.
          try {
            temp = (String) info.get(0);
          }
          catch (Exception exx) {
            temp = null;
          }
          if (temp != null && !temp.equals("")) {
            ht.put("jitinfo", temp);
          }
          // jitname and jitdn repeat CATEGORY_NAME and CATEGORY_ID under other keys in the same
          // row.
          ht.put("jitname", (String) jitname.get(0));
          ht.put("jitdn", (String) jitdn.get(0));
          v.add(ht);
        }
      }
    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.getDepAndUserInfo()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.getDepAndUserInfo()",
                              "未知错误：" + e.toString());
    }
    finally {
      opt.closeConnection();
    }
    return v;
  }

  /**
   * Returns only the department rows, built the same way as the first half of getDepAndUserInfo.
   * The Vector is empty when nothing matches.
   */
  public Vector getDepInfo(String basedn) throws LDAPException {
    // 参数检验
    if (basedn == null || basedn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.getDepInfo()",
                              "查询基DN参数为空！");
    }

    Vector v = new Vector();
    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();

      // 布置filter查询节点类型为，部门节点信息
      String filter = "(objectclass=jitpmsdepclass)";
      String[] attrs = {
          "jitpmscurrentlydn", "jitpmsnodename"};
      Vector depInfo = opt.mysearch(basedn, filter, attrs);
      if (depInfo != null) {
        for (int i = 0; i < depInfo.size(); i++) {
          Attributes ac = (Attributes) depInfo.get(i);
          Attribute jitdn = ac.get("jitpmscurrentlydn");
          String dn = (String) jitdn.get(0);
          Hashtable ht = new Hashtable();
          ht.put("CATEGORY_ID", dn);

          // 获取父部门节点的DN
          int theLength = dn.indexOf(",");
          String father = "";
          if (theLength > 0) {
            father = dn.substring(theLength + 1, dn.length());
          }
          ht.put("CATEGORY_PID", father);
          Attribute jitcn = ac.get("jitpmsnodename");
          ht.put("CATEGORY_NAME", (String) jitcn.get(0));
          ht.put("CATEGORY_TYPE", "folder");
          v.add(ht);
        }
      }
    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.getDepInfo()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.getDepInfo()",
                              "未知错误：" + e.toString());
    }
    finally {
      opt.closeConnection();
    }
    return v;
  }


  /*
   * 获取人员权限信息
   */
  public Vector getOneUserInfo(String basedn, String info) throws LDAPException {
    // Counts the steps reached so far. The count goes into the error messages below to show how
    // far the call got before failing.
    int line = 0;
    // 参数检验
    if (basedn == null || basedn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.getOneUserInfo()",
                              "查询基DN参数为空！");
    }
    if (info == null || info.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.getOneUserInfo()",
                              "查询条件参数为空！");
    }

    LDAPOperation opt = null;
    Vector retInfo = null;
    try {
      opt = new LDAPOperation();
      line++;
      if (opt != null) {
        // 布置filter查询包含该人员权限的资源节点
        String filter = "(&(objectclass=jitpmsresclass)" + "(jitpmsaction=*" +
            escapeFilterValue(info) + "*))";
        String[] attrs = {
            "jitpmsaction", "jitpmscurrentlydn"};
        Vector vaction = opt.mysearch(basedn, filter, attrs);
        line++;
        Attribute oldatt = new BasicAttribute("jitpmsaction");
        line++;
        // Created only after the search returns, so a successful call never returns null. It
        // returns an empty Vector when nothing matches.
        retInfo = new Vector();
        // 分解人员的权限信息
        if (vaction != null) {
          for (int i = 0; i < vaction.size(); i++) {
            Attributes ac = (Attributes) vaction.get(i);
            line++;
            Hashtable ht = new Hashtable();
          if (ac != null) {
            oldatt = ac.get("jitpmsaction");
            line++;
            // 通过查询条件分解出对应的用户信息
            if (oldatt != null) {
              // Only the first value containing info goes into the row, because the loop breaks
              // there. Any later matching values on the same resource are not reported.
              for (int j = 0; j < oldatt.size(); j++) {
                String temp = (String) oldatt.get(j);
                // The client repeats the substring test with indexOf. If no value passes it, the
                // row is still added but has no action key.
                if (temp != null && temp.indexOf(info) > -1) {
                  ht.put("action", temp);
                  break;
                }
              }
            }
            line++;
            Attribute tempatt = ac.get("jitpmscurrentlydn");
            line++;
            // A row is added only when the entry has jitpmscurrentlydn, which becomes resoid, so a
            // row never lacks resoid.
            if (tempatt != null) {
              String oid = (String) tempatt.get(0);
              ht.put("resoid", oid);
              retInfo.add(ht);
            }
            line++;
          }
          } // for
        }
      }
    }

    catch (NullPointerException exx) {
      // Caught ahead of the general Exception handler so that a NullPointerException also reports
      // the step counter.
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.getOneUserInfo()",
                              "行数1：" + line + ":" + exx.toString());
    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.getOneUserInfo()",
                              "行数2：" + line + ":" + ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.getOneUserInfo()",
                              "未知错误：" + e.toString());
    }
    finally {   
    	// Closes the connection only if it was created. An exception thrown from here replaces any
    	// exception already leaving the try block.
    	try {
			if (opt != null) {
				opt.closeConnection();
				opt = null;
			}
		} catch (Exception exxxxx) {
			throw new LDAPException(
					"LDAPException",
					"jit.pms.certdistribution.PMIDataWorker.getOneUserInfo()",
					"close LDAPException pmidatawoker："
							+ line + ":" + exxxxx.toString());
		}
    }
    return retInfo;
  }


  /**
   * Lists action nodes under basedn, one row for each jitpmsactclass entry. CATEGORY_TYPE is the
   * stored file or folder state, not a fixed value.
   */
  public Vector getOpt(String basedn) throws LDAPException {
    // 参数检验
    if (basedn == null || basedn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.getOpt()",
                              "查询基DN参数为空！");
    }

    Vector v = new Vector();
    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();
      // 布置filter查询节点类型为，动作节点信息
      String filter = "(objectclass=jitpmsactclass)";
      String[] attrs = {
          "jitpmsnodename", "jitpmsnodestate", "jitpmscurrentlydn"};
      Vector optInfo = opt.mysearch(basedn, filter, attrs);
      if (optInfo != null) {
        for (int i = 0; i < optInfo.size(); i++) {
          Attributes ac = (Attributes) optInfo.get(i);
          // Reads the entry's stored DN, which is used as the row ID and as the source of its
          // parent ID.
          Attribute jitname = ac.get("jitpmscurrentlydn");
          String dn = (String) jitname.get(0);
          Hashtable ht = new Hashtable();
          ht.put("CATEGORY_ID", dn);

          // 获取父节点的DN
          int theLength = dn.indexOf(",");
          String father = "";
          if (theLength > 0) {
            father = dn.substring(theLength + 1, dn.length());
          }
          ht.put("CATEGORY_PID", father);
          Attribute jitattopt = ac.get("jitpmsnodename");
          String myname = (String) jitattopt.get(0);
          ht.put("CATEGORY_NAME", myname);
          Attribute attstate = ac.get("jitpmsnodestate");
          String jitstate = (String) attstate.get(0);
          ht.put("CATEGORY_TYPE", jitstate);
          v.add(ht);
        }
      }
    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.getOpt()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.getOpt()",
                              "未知错误：" + e.toString());
    }
    finally {
      opt.closeConnection();
    }
    return v;
  }

  // 获取包含于指定的节点下的资源节点信息
  public Vector getResInfo(String basedn) throws LDAPException {
    // 参数检验
    if (basedn == null || basedn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.getResInfo()",
                              "查询基DN参数为空！");
    }

    Vector v = new Vector();
    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();
      // Selects every resource entry under basedn. The type of each row comes from its stored
      // jitpmsnodestate, so a lookup returns both folder and file nodes.
      String filter = "(objectclass=jitpmsresclass)";
      String[] attrs = {
          "jitpmsnodestate", "jitpmscurrentlydn", "jitpmsnodename"};
      Vector resInfo = opt.mysearch(basedn, filter, attrs);
      if (resInfo != null) {
        for (int i = 0; i < resInfo.size(); i++) {
          Hashtable ht = new Hashtable();
          Attributes ac = (Attributes) resInfo.get(i);
          Attribute attmydn = ac.get("jitpmscurrentlydn");
          String mydn = (String) attmydn.get(0);
          ht.put("CATEGORY_ID", mydn);

          // 获取父节点的DN
          int theLength = mydn.indexOf(",");
          String father = "";
          if (theLength > 0) {
            father = mydn.substring(theLength + 1, mydn.length());
          }
          ht.put("CATEGORY_PID", father);
          Attribute attcn = ac.get("jitpmsnodename");
          String mycn = (String) attcn.get(0);
          ht.put("CATEGORY_NAME", mycn);
          // Entries written by addResNode or addResNodeBat always carry this attribute, since both
          // set it to file or folder.
          Attribute attstate = ac.get("jitpmsnodestate");
          String jitstate = (String) attstate.get(0);
          ht.put("CATEGORY_TYPE", jitstate);
          v.add(ht);
        }
      }
    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.getResInfo()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.getResInfo()",
                              "未知错误：" + e.toString());
    }
    finally {
      opt.closeConnection();
    }
    return v;
  }

  /**
   * Lists role nodes under basedn, one row for each jitpmspartroleclass entry. The type of each
   * row comes from its stored state.
   */
  public Vector getRoleInfo(String basedn) throws LDAPException {
    // 参数检验
    if (basedn == null || basedn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.getRoleInfo()",
                              "查询基DN参数为空！");
    }

    Vector v = new Vector();
    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();
      String filter = "(objectclass=jitpmspartroleclass)";
      String[] attrs = {
          "jitpmsnodestate", "jitpmscurrentlydn", "jitpmsnodename"};
      Vector roleInfo = opt.mysearch(basedn, filter, attrs);
      if (roleInfo != null) {
        for (int i = 0; i < roleInfo.size(); i++) {
          Attributes ac = (Attributes) roleInfo.get(i);
          Attribute jitdn = ac.get("jitpmscurrentlydn");
          Attribute jitstate = ac.get("jitpmsnodestate");
          String state = (String) jitstate.get(0);
          String dn = (String) jitdn.get(0);
          Hashtable ht = new Hashtable();
          ht.put("CATEGORY_ID", dn);

          // 获取父节点的DN
          int theLength = dn.indexOf(",");
          String father = "";
          if (theLength > 0) {
            father = dn.substring(theLength + 1, dn.length());
          }
          ht.put("CATEGORY_PID", father);
          Attribute jitcn = ac.get("jitpmsnodename");
          ht.put("CATEGORY_NAME", (String) jitcn.get(0));
          ht.put("CATEGORY_TYPE", state);
          v.add(ht);
        }
      }
    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.getRoleInfo()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.getRoleInfo()",
                              "未知错误：" + e.toString());
    }
    finally {
      opt.closeConnection();
    }
    return v;
  }


  /**
   * Returns only the user rows, built the same way as the second half of getDepAndUserInfo. Users
   * from every level below basedn that the search reaches are included.
   */
  public Vector getUserInfo(String basedn) throws LDAPException {
    // 参数检验
    if (basedn == null || basedn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.getUserInfo()",
                              "查询基DN参数为空！");
    }

    Vector v = new Vector();
    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();
      String userfilter = "(objectclass=jitpmspersonclass)";
      String[] userattrs = {
          "jitpmssn", "jitpmsdn", "jitpmsnodename", "jitpmscurrentlydn",
          "jitpmsinfo"};
      Vector userInfo = opt.mysearch(basedn, userfilter, userattrs);
      if (userInfo != null) {
        for (int i = 0; i < userInfo.size(); i++) {
          Hashtable ht = new Hashtable();
          Attributes ac = (Attributes) userInfo.get(i);
          Attribute pkcsn = ac.get("jitpmssn");
          Attribute pkcdn = ac.get("jitpmsdn");
          Attribute jitname = ac.get("jitpmsnodename");
          Attribute info = ac.get("jitpmsinfo");
          Attribute jitdn = ac.get("jitpmscurrentlydn");
          String dn = (String) jitdn.get(0);
          ht.put("CATEGORY_ID", (String) jitdn.get(0));

          // 获取父部门节点的DN
          int theLength = dn.indexOf(",");
          String father = "";
          if (theLength > 0) {
            father = dn.substring(theLength + 1, dn.length());
          }
          ht.put("CATEGORY_PID", father);
          ht.put("CATEGORY_NAME", (String) jitname.get(0));
          ht.put("CATEGORY_TYPE", "file");
          ht.put("pkcsn", (String) pkcsn.get(0));
          ht.put("pkcdn", (String) pkcdn.get(0));
          String temp = null;
          // jitpmsinfo may be missing, as addUser leaves it out when info is empty. The exception
          // from info.get is caught so that the row is still built without jitinfo.
          try {
            temp = (String) info.get(0);
          }
          catch (Exception exx) {
            temp = null;
          }
          if (temp != null && !temp.equals("")) {
            ht.put("jitinfo", temp);
          }
          ht.put("jitname", (String) jitname.get(0));
          ht.put("jitdn", (String) jitdn.get(0));
          v.add(ht);
        }
      }
    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.getUserInfo()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.getUserInfo()",
                              "未知错误：" + e.toString());
    }
    finally {
      opt.closeConnection();
    }
    return v;
  }


  /**
   * Returns the result of IsExitEntry, but reports false on an LDAPException, so a failed lookup
   * looks the same as an absent entry.
   */
  public boolean isExist(String dn) {
    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();
      return opt.IsExitEntry(dn);
    }
    catch (LDAPException ex) {
      return false;
    }
    finally {
      try {
        opt.closeConnection();
      }
      catch (Exception e) {
        // A return inside finally overrides the try block's return value. So when closing fails,
        // the result is false even for an existing entry. If the constructor failed, opt is null,
        // closeConnection throws, and this also returns false.
        return false;
      }

    }
  }

  /**
   * Replaces every jitpmsaction value that contains sn with action. Unlike addAction, nothing is
   * appended when the resource already has values but none of them contains sn; the set is written
   * back unchanged. Only the resource's own values are read, not those of resources below it.
   */
  public void modifyAction(String basedn, String sn, String action) throws
      LDAPException {
    // 参数检验
    if (basedn == null || basedn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.modifyAction()",
                              "所修改节点DN参数为空！");
    }
    if (sn == null || sn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.modifyAction()",
                              "查询条件参数为空！");
    }
    if (action == null || action.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.modifyAction()",
                              "修改后权限信息参数为空！");
    }

    LDAPOperation opt = null;
    try {
      opt = new LDAPOperation();

      // 布置查询filter，取出所查资源的所有动作
      String filter = "(&(objectclass=jitpmsresclass)(jitpmscurrentlydn=" +
          escapeFilterValue(basedn) + "))";
      String[] attrs = {
          "jitpmsaction"};
      Vector vaction = opt.mysearch(basedn, filter, attrs);
      Attributes attributes = new BasicAttributes(true);
      Attribute oldatt = new BasicAttribute("jitpmsaction");
      Attribute newatt = new BasicAttribute("jitpmsaction");
      if (vaction != null) {
        // As in addAction, a later result overwrites oldatt, and only the last entry's values are
        // used.
        for (int i = 0; i < vaction.size(); i++) {
          Attributes ac = (Attributes) vaction.get(i);
          oldatt = ac.get("jitpmsaction");
        }
      }

      // 修改权限信息
      if (oldatt != null && oldatt.size() > 0) {
        for (int i = 0; i < oldatt.size(); i++) {
          String tempa = (String) oldatt.get(i);
          // Substring match, as in addAction. Several matches collapse into one copy of action,
          // because the unordered attribute ignores repeated values.
          if (tempa.indexOf(sn) > -1) {
            newatt.add(action);
          }
          else {
            newatt.add(tempa);
          }

        }
      }
      else {
        newatt.add(action);
      }
      // newatt holds every value to keep, unchanged and replaced alike, and is passed to
      // modifyNode as one attribute.
      attributes.put(newatt);
      opt.modifyNode(basedn, attributes);
    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.modifyAction()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.getRoleInfo()",
                              "未知错误：" + e.toString());
    }
    finally {
      opt.closeConnection();
    }
  }


  /**
   * Changes the jitpmsnodename of the department at dn. The entry itself is not renamed, so its
   * cn and real DN stay the same, and jitpmscurrentlydn is written back as dn. The arguments are
   * not checked for null here.
   */
  public void modifyDep(String dn, String name) throws LDAPException {
    LDAPOperation opt = null;
    // 修改部门节点信息
    try {
      // The attributes are built before the connection is opened. With dn and name both null, the
      // call still reaches modifyNode with null values.
      Attributes attributes = new BasicAttributes(true);
      Attribute att2 = new BasicAttribute("jitpmsnodename");
      att2.add(name);
      attributes.put(att2);
      Attribute att3 = new BasicAttribute("jitpmscurrentlydn");
      att3.add(dn);
      attributes.put(att3);

      // If the LDAPOperation constructor throws here, opt stays null when the finally block runs.
      opt = new LDAPOperation();
      opt.modifyNode(dn, attributes);
    } // end try
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.modifyDep()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.modifyDep()",
                              "未知错误：" + e.toString());
    }
    finally {
      opt.closeConnection();
    }
  }


  /**
   * Replaces jitpmsinfo. jitpmsdn and jitpmssn are also replaced, but only when a certificate is
   * given. The serial is padded to 32 hex digits, as addUser stores it.
   */
  public void modifyUser(String basedn, X509Certificate x509, String info) throws
      LDAPException {
    // 参数检验
    if (basedn == null || basedn.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.modifyUser()",
                              "所修改节点DN参数为空！");
    }
    // info is required even when only the certificate is changing, because jitpmsinfo is always
    // written.
    if (info == null || info.equals("")) {
      throw new LDAPException("IllegalArgumentException",
                              "jit.pms.certdistribution.PMIDataWorker.modifyUser()",
                              "用户信息参数为空！");
    }

    LDAPOperation opt = null;
    try {
      // Built before any connection exists. An empty set plus jitpmsinfo is sent when x509 is
      // null, so the stored certificate fields stay as they were.
      Attributes attributes = new BasicAttributes(true);
      if (x509 != null) {
        String x509DN = x509.getSubjectDN().toString();
        String x509SN = x509.getSerialNumber().toString(16);
        // Same left padding as in addUser, so a serial written by either method compares equal as
        // text. Example: 1a becomes 30 zeros followed by 1a.
        while (x509SN.length() < 32) { // 序列号不足32位时补零
          x509SN = "0" + x509SN;
        }
        Attribute att1 = new BasicAttribute("jitpmsdn");
        att1.add(x509DN);
        Attribute att2 = new BasicAttribute("jitpmssn");
        att2.add(x509SN);
        attributes.put(att1);
        attributes.put(att2);
      }

      Attribute att4 = new BasicAttribute("jitpmsinfo");
      att4.add(info);
      attributes.put(att4);
      // The connection is opened only after the attributes are ready, and it is closed in the
      // finally block below.
      opt = new LDAPOperation();
      opt.modifyNode(basedn, attributes);
    }
    catch (LDAPException ex) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.modifyUser()",
                              ex.getDescription());
    }
    catch (Exception e) {
      throw new LDAPException("LDAPException",
                              "jit.pms.certdistribution.PMIDataWorker.modifyUser()",
                              "未知错误：" + e.toString());
    }
    finally {
      opt.closeConnection();
    }
  }
}
