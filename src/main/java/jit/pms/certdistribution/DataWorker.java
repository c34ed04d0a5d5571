package jit.pms.certdistribution;

import java.security.cert.X509Certificate;

///////////////////////////////////////////////////////////////////////////////
//	功能说明：数据维护接口类
///////////////////////////////////////////////////////////////////////////////

public interface DataWorker
{
	/**
	 * 查取用户的挂接角色，警种，职位信息
	 *
	 * @param    userCode            用户标识名
	 * @return   Ldap树上用户标识（用户名）对应的内容
	 */
	public java.util.Vector getResInfo(String userCode) throws LDAPException;

	/**
	 * 查取用户和部门信息
	 *
	 * @param    userCode            用户标识名
	 * @return   文档名对应的LDAP树
	 */
	public java.util.Vector getDepAndUserInfo(String userCode) throws LDAPException;

	/**
	 * 查取角色信息
	 *
	 * @param    roleCode            角色标识名
	 * @return   文档名对应的LDAP树
	 */
	public java.util.Vector getRoleInfo(String roleCode) throws LDAPException;

	/**
	 * 查取用户信息
	 *
	 * @param    userCode            用户标识名
	 * @return   文档名对应的LDAP树
	 */
	public java.util.Vector getUserInfo(String userCode) throws LDAPException;

	/**
	 * 查取部门信息
	 *
	 * @param    depCode            部门标识名
	 * @return   文档名对应的LDAP树
	 */
	public java.util.Vector getDepInfo(String depCode) throws LDAPException;

	/**
	 * 增加树根节点（用于树根不存在时）
	 *
	 * @param    appName          树根名
	 */
	public void addAppNode(String appName) throws LDAPException;

	/**
	 * 增加部门节点（用于根部门）
	 *
	 * @param    parentCode         父节点（根结点）标识名
	 * @param    depCode            部门标识名
	 */
	public void addDep(String parentCode, String depCode) throws LDAPException;

	/**
	 * 增加资源节点
	 *
	 * @param    parentCode         父节点（根结点）标识名
	 * @param    resCode            资源编码（或标识名）
	 * @param    resName            资源名称
	 */
	public void addResNode(String parentCode, String resCode, String resName) throws LDAPException;

    /**
     * 批量增加资源节点
     *
     * @param    parentCode 父节点（根结点）标识名
     * @param    resName    资源名称
     * @param    resCode    资源编码（或标识名）
     * @throws LDAPException
     */
    public void addResNodeBat(String parentCode, String resName, String resCode)
        throws LDAPException;

	/**
	 * 增加角色、警种、职位节点
	 *
	 * @param    depCode            父节点（部门）标识名
	 * @param    resCode            角色等标识名
	 * @param    resName            资源名
	 */
	public void addRole(String depCode, String resCode, String resName) throws LDAPException;

	/**
	 * 增加用户节点
	 *
	 * @param    depCode            父节点（部门）标识名
	 * @param    resCode            用户等标识名
	 * @param    resName            资源名
	 * @param    userCert           用户证书
	 */
	public void addUser(String depCode, String resCode, X509Certificate userCert, String resName) throws LDAPException;

	/**
	 * 删除指定节点
	 *
	 * @param    userCode            指定节点标识名
	 */
	public void delNode(String userCode) throws LDAPException;

	/**
	 * 判断指定节点是否存在
	 *
	 * @param    userCode            指定节点标识名
	 */
	public boolean isExist(String userCode);

	/**
	 * 增加指定资源节点属性值
	 *
	 * @param    userCode            指定资源标识名
	 * @param    tType               指定资源属性值
	 */
	public void addOpt(String userCode, String tType, String valCode) throws LDAPException;

	/**
	 * 修改指定资源节点属性值
	 *
	 * @param    userCode            指定资源标识名
	 */
	public void modifyAction(String userCode, String tType, String valCode) throws LDAPException;

	/**
	 * 修改用户节点属性值（用户证书、用户名）
	 *
	 * @param    userCode            指定用户标识名
	 */
	public void modifyUser(String userCode, X509Certificate userCert, String resName) throws LDAPException;

	/**
	 * 删除用户特定的权限
	 *
	 * @param    userId              用户标识名
	 * @param    valueCode           权限标识
	 */
	public void delUserAction(String userId, String valueCode) throws LDAPException;

	/**
	 * 查询特定名的属性
	 *
	 * @param    atrributeName           属性名
	 */
	public java.util.Vector getOpt(String atrributeName) throws LDAPException;

	/**
	 * 查询单个用户的信息
	 *
	 * @param    userCode            用户标识名
	 * @param    resCode             资源标识名
	 */
	public java.util.Vector getOneUserInfo(String userCode, String resCode) throws LDAPException;

	/**
	 * 递归删除指定节点
	 *
	 * @param    userCode            指定节点标识名
	 * @param    isRecusive          true 递归;false 非递归
	 */
	public void delTreeNode(String userCode, boolean isRecusive) throws LDAPException;
}
