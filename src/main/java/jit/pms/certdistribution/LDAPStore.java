/*
 * Stores and removes attribute-certificate entries in the directory through one LDAPOperation
 * opened by the constructor. addAC checks which of the user, AA and attribute-certificate entries
 * already exist. It creates the missing parents as person entries, and builds the issuer chain one
 * RDN at a time from the rightmost one. It then adds the certificate entry. Each successful add or
 * delete closes the shared connection, so a store instance can complete only one such write.
 * searchDN builds an escaped serial-number and issuer filter and resolves it to a DN.
 */
package jit.pms.certdistribution;

import java.util.Vector;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

/**
 *    使用LDAP作为存储库 该类实现了ACStore接口
 */

public class LDAPStore implements ACStore {
    // 证书签发者的DN
    private String AADN = "";
    
    // 操作对象为LDAP查询删除修改
    private LDAPOperation operation = null;
    
    // 构造函数，初始化ACStore对象 
    public LDAPStore(String issuerDN) throws LDAPException {
        // The issuer DN is needed later as the x509issuer value in searchDN's filter, so it is
        // rejected here when null or blank.
        if (issuerDN == null || issuerDN.trim().equals("")) {
            throw new LDAPException("IllegalArgumentException", "jit.pms.certdistribution.LDAPStore.LDAPStore()", "创建存储库对象时AA的身份信息不能为空");
        }
        this.AADN = issuerDN;
        // The LDAP connection opens at this point; a connect failure surfaces as LDAPException
        // from this constructor.
        operation = new LDAPOperation();
    }
    
    // 实现ACStore的方法，向LDAP中添加属性证书节点 
    public void addAC(EntryBase entry) throws LDAPException {
        if (entry == null) { // 检查节点的合法性
            throw new LDAPException("IllegalArgumentException", "jit.pms.certdistribution.LDAPStore.addAC()", "添加属性证书时，节点对象不能为空");
        }
        if (operation == null) { // 检查ACStore中的操作对象是否存在
            throw new LDAPException("IllegalArgumentException", "jit.pms.certdistribution.LDAPStore.addAC()", "添加属性证书时，操作对象不能为空");
        }
        String userDN = entry.getUserDN();    // 获得用户证书DN
        String aaEntryDN = entry.getAADN();   // 获得AA公钥证书DN
        String acEntryDN = entry.getACDN();   // 获得属性证书DN
        // Three cases are handled. If the user entry exists, the AA entry is created when it is
        // missing. If the user entry is absent, the user and AA entries are always created, and
        // the issuer chain is added first when it is missing.
        if (operation.IsExitEntry(userDN)) {  // 查询证书DN对应节点是否存在
            if (operation.IsExitEntry(aaEntryDN)) {     // 查询AA公钥证书DN对应节点是否存在
                if (!operation.IsExitEntry(acEntryDN)) {    // 查找属性证书的DN对应的节点
                    operation.add(acEntryDN, entry.getAttributes());  // 加入属性证书节点
                    // Closing here clears the operation's context, so later adds or deletes
                    // through this store throw, and IsExitEntry reports false.
                    operation.closeConnection();  // 关闭连接
                } else {
                    // When the certificate DN already exists, the method only prints a message. No
                    // exception is thrown and the connection stays open.
                    System.out.println("证书已存在添加节点失败(" + acEntryDN + ")");
                }
            } else {
                // The user entry exists but the AA entry does not, so the AA entry is created as a
                // person before the certificate is added beneath it.
                addUserEntry(aaEntryDN);    // 创建AA公钥证书对应条目  
                operation.add(acEntryDN, entry.getAttributes());  // 加入属性证书信息
                operation.closeConnection();    // 关闭连接
            }
         } 
        else {            // 如果证书对应节点不存在
            String issuerDN = entry.getPKCIssuerDN(); // 获得用户证书发布者的dn信息
            // The issuer entry is checked only when the user entry is missing, because the new
            // user entry needs its parent chain in place.
            if (operation.IsExitEntry(issuerDN)) {    // 检测证书发布者的DN是否已经存在
                // 发布者节点已经存在
                addUserEntry(userDN);    // 添加用户证书对应条目
                addUserEntry(aaEntryDN);    // 添加AA证书对应条目
                operation.add(acEntryDN, entry.getAttributes());
                operation.closeConnection();
            } else { // 如果用户证书发布者的节点不存在
                // addIssuerEntry creates each missing level from the top down, so the parents
                // exist before addUserEntry runs.
                addIssuerEntry(issuerDN); // 添加发布者及其祖先节点
                addUserEntry(userDN);
                addUserEntry(aaEntryDN);
                operation.add(acEntryDN, entry.getAttributes());
                operation.closeConnection();
            }
        }
    }

    // 根据DN信息创建条目信息
    private void addEntry(String dn) throws LDAPException {
        // The attribute type is the text before the first '=', lowercased. For "OU=Sales,o=X" this
        // gives "ou"; a DN with no '=' makes substring throw.
        String headInfo = dn.substring(0, dn.indexOf("=")).toLowerCase(); // 得到本级节点的属性类型
        // The type chooses the object class: c gives country; l, st and street give locality; o
        // gives organization; ou gives organizationalUnit; cn gives person. Any other type creates
        // nothing and raises no error.
        if (headInfo.trim().equals("c")) { // 如果本级节点属性为国家名就创建国家节点
            Attributes atts = new BasicAttributes(true);
            Attribute att = new BasicAttribute("objectclass");
            att.add("top");
            att.add("country");
            atts.put(att);
            operation.add(dn, atts);
        }
        if (headInfo.trim().equals("l")
                || headInfo.trim().equals("st")
                || headInfo.trim().equals("street")) { // 如果属性为地区省份街道则创建地区节点
            Attributes atts = new BasicAttributes(true);
            Attribute att = new BasicAttribute("objectclass");
            att.add("top");
            att.add("locality");
            atts.put(att);
            operation.add(dn, atts);
        }
        if (headInfo.trim().equals("o")) { // 如果属性为组织名就创建组织节点
            Attributes atts = new BasicAttributes(true);
            Attribute att = new BasicAttribute("objectclass");
            att.add("top");
            att.add("organization");
            atts.put(att);
            operation.add(dn, atts);
        }
        if (headInfo.trim().equals("ou")) { // 如果属性为组织单元名就创建组织单元节点
            Attributes atts = new BasicAttributes(true);
            Attribute att = new BasicAttribute("objectclass");
            att.add("top");
            att.add("organizationalUnit");
            atts.put(att);
            operation.add(dn, atts);
        }
        if (headInfo.trim().equals("cn")) { // 如果属性为人名就创建人名节点
            Attributes atts = new BasicAttributes(true);
            Attribute att = new BasicAttribute("objectclass");
            att.add("top");
            att.add("person");
            atts.put(att);
            // The standard person class requires sn, so the literal string "null" is supplied as
            // its value.
            atts.put(new BasicAttribute("sn", "null"));
            operation.add(dn, atts);
        }
    }

    // 添加证书发布者DN节点，如果有些节点已经存在那么跳过
    public void addIssuerEntry(String issuerDN) throws LDAPException {

        if (issuerDN == null || issuerDN.trim().equals("")) {
            throw new LDAPException("IllegalArgumentException", "jit.pms.certdistribution.LDAPStore.setDN()","添加CA证书根节点时，基DN不能为空");
        }
        Vector dnVector = new Vector();
        String tDN = issuerDN;
        // The DN is split at every comma, with no trimming of the pieces. "cn=CA,o=Org,c=CN"
        // becomes ["cn=CA", "o=Org", "c=CN"].
        while (!(tDN.indexOf(",") == -1)) {
            String head = tDN.substring(0, tDN.indexOf(","));
            dnVector.add(head);
            tDN = tDN.substring(tDN.indexOf(",") + 1, tDN.length());
        }
        // The text after the last comma is the top RDN and is added last.
        dnVector.add(tDN);
        // 根据DN生成节点
        String issuer = "";
        int tCount = 0;
        int tSize = dnVector.size();
        boolean in = false;
        // Walking from the end rebuilds ever-longer suffixes: "c=CN", then "o=Org,c=CN", then
        // "cn=CA,o=Org,c=CN". Each one is checked and created when absent, so parents always come
        // before children.
        for (int i = tSize - 1; i >= 0; i--) {
            if (tCount == 0) {
                issuer = dnVector.get(i) + issuer;
            } else {
                issuer = dnVector.get(i) + "," + issuer;
            }
            tCount++;
            in = operation.IsExitEntry(issuer.trim());
            if (!in) {
                // 如果节点不存在,则创建该节点
                addEntry(issuer);
            }
        }
    }

    // 根据baseDN添加一个人名(类)的条目
    private void addUserEntry(String baseDN) throws LDAPException {
        Attributes atts = new BasicAttributes(true);
        Attribute attribute = new BasicAttribute("objectclass");
        attribute.add("top");
        attribute.add("person");
        atts.put(attribute);
        // sn is given the string "null" because the person class requires it; the cn is carried
        // only in the DN passed in.
        atts.put(new BasicAttribute("sn", "null"));
        operation.add(baseDN, atts);
    }
    
    // 实现ACStore 中的删除属性证书的方法，参数为属性证书对应的节点
    public void deleteAC(EntryBase entry) throws LDAPException {
        String acDN = entry.getACDN();    // 获得属性证书对应的DN
        // A missing certificate entry raises an exception rather than being ignored; the
        // connection is closed only after a successful delete.
        if (!operation.IsExitEntry(acDN)) {  // 查找属性证书的DN所对应的节点
            throw new LDAPException("节点不存在无法删除", "jit.pms.certdistribution.LDAPStore.deleteAC()","属性证书节点:" + acDN + "不存在");
        } else {
            operation.delete(acDN);    // 通过该证书的DN删除指定证书
            operation.closeConnection();  // 关闭连接
        }       
    }

    // 根据证书序列号和AA信息查找指定属性证书的DN
    private String searchDN(String sn) throws LDAPException {
        if (sn == null || sn.trim().equals("")) {
            throw new LDAPException("IllegalArgumentException", "jit.pms.certdistribution.LDAPStore.searchDN()", "查找证书节点DN时，证书序列号不能为空");
        }
        // The empty array fills no placeholders, since the filter below has none.
        String[] att = new String[] {};    // 该数组为空未作匹配过滤
        // Both values are escaped before insertion. For example, serial "1*" gives
        // "(x509serialNumber=1\2a)", so user text cannot add filter wildcards or grouping.
        String filter = "(&(x509serialNumber=" + escapeFilterValue(sn) + ")(x509issuer=" + escapeFilterValue(AADN) + "))";    // 查找过滤条件
        String acEntryDN = operation.search(filter, att);    // 获得目录DN
        if (acEntryDN == null || acEntryDN.trim().equals("")) {
            throw new LDAPException("IllegalArgumentException", "jit.pms.certdistribution.LDAPStore.searchDN()", "根据属性证书SN和AADN查找属性证书DN时节点不存在,请检查您设置的证书序列号和AA的身份信息是否正确");
        }
        return acEntryDN;
    }

    // 转义过滤条件值中的特殊字符
    private static String escapeFilterValue(String value) {
        // Backslash, '*', '(', ')' and NUL become a backslash plus two hex digits; all other
        // characters pass through unchanged. A null value throws, though AADN cannot be null after
        // the constructor check.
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
}
