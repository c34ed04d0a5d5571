/*
 * Builds the attribute set and directory names for one attribute-certificate entry to be written
 * to LDAP. Each setter checks its argument, rejects null or blank values with an LDAPException,
 * and puts a named attribute into one case-insensitive BasicAttributes set that starts with
 * objectclass top and x509AC. Four setters also keep the values the DN getters need: the AC
 * issuer, the serial number, the holder certificate serial and the holder certificate issuer. The
 * getters join these into a nested chain of names, so those setters must run before any DN is
 * requested.
 */
package jit.pms.certdistribution;

import java.util.Vector;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;

/**该子类是发布节点的实体，继承接口，保证有关的类的同一性，
   该子类提供了属性证书发布节点的相关操作，使用时集中初始化或单条设置，
   但不能重复设置，否则覆盖。*/
public class DistributionInfo implements EntryBase{

  private String serialNumber=null;//属性证书的序列号,该项为必须值
  /**
   * Holds the issuer with its commas escaped by setACIssuer, unlike the raw x509issuer attribute
   * value.
   */
  private String acIssuerDN = null;//属性证书颁发者
  private Attributes attributes = null;//返回所需属性值的属性集
  private String holderIssuerDN = null;//持有者中指定的公钥证书颁发者
  private String holderSN = null;//持有者中指定的公钥证书序列号

//构造函数，实现属性集的设置和x509AC属性证书节点的objectclass的设置
  public DistributionInfo() {
    this.acIssuerDN = null;
    // The true flag makes attribute IDs match ignoring case, so a later put with the same ID in
    // any case replaces the earlier value.
    this.attributes = new BasicAttributes(true);//(true)是区分大小写的
    final Attribute att = new BasicAttribute("objectclass");
    att.add("top");
    att.add("x509AC");
    this.attributes.put(att);
  }

  /**
   * Name of the node that sits under the user node, and it needs holderSN, acIssuerDN and
   * holderIssuerDN. Example: issuer O=A\,B, holder serial 123 and holder issuer O=CA,C=CN give
   * cn=O=A\,B,cn=123,O=CA,C=CN.
   */
  public String getAADN() throws LDAPException {
    if ((holderSN == null) || (holderSN.trim().equals("")) ||
        (acIssuerDN == null) || (acIssuerDN.trim().equals("")) ||
        (holderIssuerDN == null) || (holderIssuerDN.trim().equals(""))) {
      throw new LDAPException(
                              "IllegalArgumentException",
                              "jit.pms.certdistribution.DistributionInfo.getDN()",
                              "返回属性证书节点dn时构造dn的条件不完整");
    }
    else {
      return "cn=" + acIssuerDN + ",cn=" + holderSN + "," + holderIssuerDN;
    }
  }

  /**
   * Adds the certificate serial as one more cn in front of the getAADN name, so serial 7 with the
   * example above gives cn=7,cn=O=A\,B,cn=123,O=CA,C=CN; serialNumber must also be set.
   */
  public String getACDN() throws LDAPException {
    if ((holderSN == null) || (holderSN.trim().equals("")) ||
        (acIssuerDN == null) || (acIssuerDN.trim().equals("")) ||
        (serialNumber == null) || (serialNumber.trim().equals("")) ||
        (holderIssuerDN == null) || (holderIssuerDN.trim().equals(""))) {
      throw new LDAPException(
                              "IllegalArgumentException",
                              "jit.pms.certdistribution.DistributionInfo.getDN()",
                              "返回属性证书节点dn时构造dn的条件不完整");
    }
    else {
      return "cn=" + serialNumber + ",cn=" + acIssuerDN + ",cn=" + holderSN +
          "," + holderIssuerDN;
    }

  }

  /**
   * Returns the field itself, not a copy, so changes made by the caller or by later setters show
   * up in it.
   */
  public Attributes getAttributes() throws LDAPException {
    if (attributes == null) {
      throw new LDAPException(
                              "IllegalArgumentException",
                              "jit.pms.certdistribution.DistributionInfo.getAttributes()",
                              "返回属性证书节点属性时属性集合为空");
    }
    else {
      return attributes;
    }

  }

  /**
   * Parent name under which user nodes are placed; it is the value given to setPKCIssuerDN,
   * unchanged.
   */
  public String getPKCIssuerDN() throws LDAPException {

    if ( (holderIssuerDN == null) || (holderIssuerDN.trim().equals("")) ) {
      throw new LDAPException(
          "IllegalArgumentException",
          "jit.pms.certdistribution.DistributionInfo.getBaseDN()",
          "返回属性证书基dn时构造基dn的条件不完整");
    }
    else {
      return holderIssuerDN;
    }
  }

  /**
   * Name of the holder's user node, cn=holderSN followed by the holder issuer, for example
   * cn=123,O=CA,C=CN; getAADN builds on this same prefix.
   */
  public String getUserDN() throws LDAPException {
    if ((holderSN == null) ||  (holderSN.trim().equals(""))||
    (holderIssuerDN == null) || (holderIssuerDN.trim().equals("")) ) {
      throw new LDAPException(
                              "IllegalArgumentException",
                              "jit.pms.certdistribution.DistributionInfo.getBaseDN()",
                              "返回属性证书基dn时构造基dn的条件不完整");
    }
    else {
      return "cn=" + holderSN + "," + holderIssuerDN;
    }
  }

  /**
   * Stores the encoded certificate bytes as a binary attribute value; an empty array passes the
   * null check.
   */
  public void setAC(byte[] ac) throws LDAPException {
    if (ac ==null){
      throw new LDAPException("IllegalArgumentException","jit.pms.certdistribution.DistributionInfo.setAC()","设置属性证书信息参数不能为空");
    }
    else{
      this.attributes.put(new BasicAttribute("attributeCertificateAttribute",ac));
    }
  }

  public void setACIssuer(String acIssuer) throws LDAPException {
    if (acIssuer == null||acIssuer.trim().equals("")){
      throw new LDAPException("IllegalArgumentException","jit.pms.certdistribution.DistributionInfo.setACIssuer()","设置属性证书颁发者不能为空");
    }
    else{
      // The unescaped issuer goes into the attribute, while the escaped form built below is kept
      // only for building DNs.
      this.attributes.put(new BasicAttribute("x509issuer",acIssuer));

      //下面的代码对于含","的集团名称加入转义字符"\"

      final String separator = "\\,"; //分隔符为:"\,"
      final Vector tVector = new Vector();
      String tACIssuer="";

      //下面对于含有","的acIssuer加入转义字符,并在寻找","的时候掠过","前的字符
      while (acIssuer.indexOf(",")!=-1){
      tVector.add((acIssuer.substring(0,acIssuer.indexOf(","))+separator));
      acIssuer = acIssuer.substring(((acIssuer.indexOf(","))+1),acIssuer.length());
      }
      tVector.add(acIssuer); //加入最后的一项,最后一项不加分隔符

      //将Vector中的内容重新赋值给acIssuer,完成构造工作

      for(int i=0;i<tVector.size();i++){
        tACIssuer = tACIssuer + (tVector.get(i)).toString();
        }

      if (tACIssuer == null||tACIssuer.trim().equals("")){
        throw new LDAPException("IllegalArgumentException","jit.pms.certdistribution.DistributionInfo.setACIssuer()","加入转义字符后的属性证书颁发者DN不能为空");
      }
      else{
        this.acIssuerDN = tACIssuer;
     }
    }

  }

  public void setHoldDN(String holderDN) throws LDAPException {
    if (holderDN == null||holderDN.trim().equals("")){
      throw new LDAPException("IllegalArgumentException","jit.pms.certdistribution.DistributionInfo.setHoldDN()","设置属性证书持有者的公钥证书DN不能为空");
    }
    else {
      // Only stored as an attribute; no DN getter reads it.
      this.attributes.put(new BasicAttribute("x509acHolderDN",holderDN));
    }
  }

  public void setHolderSN(String holderSN) throws LDAPException {
    if (holderSN == null||holderSN.trim().equals("")){
      throw new LDAPException("IllegalArgumentException","jit.pms.certdistribution.DistributionInfo.setHolderSN()","设置属性证书持有者的公钥证书序列号不能为空");
    }
    else {
      this.attributes.put(new BasicAttribute("x509acHolderPKCSerialNumber",holderSN));
      // Kept for getUserDN, getAADN and getACDN.
      this.holderSN = holderSN;}
  }

  public void setNoRevocation(String norev) throws LDAPException {
    if (norev == null||norev.trim().equals("")){
      throw new LDAPException("IllegalArgumentException","jit.pms.certdistribution.DistributionInfo.setNoRevocation()","设置属性证书是否有无注销扩展信息不能为空");
    }
    else {
      this.attributes.put(new BasicAttribute("x509acNoRevocation",norev));
    }
  }

  public void setPKCIssuerDN(String PKCIssuerDN) throws LDAPException {
    if (PKCIssuerDN == null||PKCIssuerDN.trim().equals("")){
      throw new LDAPException("IllegalArgumentException","jit.pms.certdistribution.DistributionInfo.setPKCIssuerDN()","设置属性证书持有者的公钥证书颁发者DN不能为空");
    }
    else {
      this.attributes.put(new BasicAttribute("x509acHolderPKCissuerDN",PKCIssuerDN));
      // Kept as the base of every DN this class returns.
      this.holderIssuerDN = PKCIssuerDN;}
  }

  public void setSerialNumber(String sn) throws LDAPException {
    if (sn ==null||sn.trim().equals("")){
      throw new LDAPException("IllegalArgumentException","jit.pms.certdistribution.DistributionInfo.setSerialNumber()","设置属性证书的序列号不能为空");
    }
    else {
      this.attributes.put(new BasicAttribute("x509serialNumber",sn));
      // Only getACDN reads this value.
      this.serialNumber = sn;
    }
  }

  public void setTargetGroupDN(Vector targets) throws LDAPException {
     if (targets == null){
      throw new LDAPException("IllegalArgumentException","jit.pms.certdistribution.DistributionInfo.setTargetGroupDN()","设置属性证书目标群不能为空");
    }
    else {
      // All targets go into one multi-valued attribute; an empty Vector yields the attribute with
      // no values, which still replaces any earlier one.
      Attribute att = new BasicAttribute("x509acTargetGroupDN");
      for (int i = 0;i<targets.size();i++){
      att.add(targets.get(i));
      }
      this.attributes.put(att);
    }
  }

  public void setValidityNotAfter(String endTime) throws LDAPException {
    if (endTime == null||endTime.trim().equals("")){
      throw new LDAPException("IllegalArgumentException","jit.pms.certdistribution.DistributionInfo.setValidityNotAfter()","设置属性证书有效期的终止日期不能为空");
    }
    else {
      this.attributes.put(new BasicAttribute("x509validityNotAfter",endTime));}
  }

  public void setValidityNotBefore(String beginTime) throws LDAPException {
    if (beginTime == null||beginTime.trim().equals("")){
      throw new LDAPException("IllegalArgumentException","jit.pms.certdistribution.DistributionInfo.setValidityNotBefore()","设置属性证书有效期的起始日期不能为空");
    }
    else {
      this.attributes.put(new BasicAttribute("x509validityNotBefore",beginTime));
    }
  }

  public void setVersion(String version) throws LDAPException {
    if (version == null||version.trim().equals("")){
      throw new LDAPException("IllegalArgumentException","jit.pms.certdistribution.DistributionInfo.setVersion()","设置属性证书版本信息不能为空");
    }
    else {
      this.attributes.put(new BasicAttribute("x509version",version));
    }
  }
}
