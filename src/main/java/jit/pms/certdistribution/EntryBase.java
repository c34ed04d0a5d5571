package jit.pms.certdistribution;

import javax.naming.directory.Attributes;

/**该接口是为各实体子类提供基本的操作:返回DN,返回属性数据集合,
不论其各自含有什么数据，但这些操作都必须支持*/
public interface EntryBase {

  /**这里是属性证书节点的绝对dn*/
  String getAADN() throws LDAPException;

  /**这里是属性证书任务节点的绝对dn*/
  String getACDN() throws LDAPException;

  /**返回属性*/
  Attributes getAttributes() throws LDAPException;

  /**这里是属性证书任务节点的基dn*/
  String getPKCIssuerDN() throws LDAPException;

  /**这里是用户节点的绝对dn*/
  String getUserDN() throws LDAPException;

}
