package jit.pms.certdistribution;

/**
 * Entries are described by EntryBase; implementations report directory failures as LDAPException.
 */
public interface ACStore
{

    /**
     * 新增角色、警种、细分警种或用户节点。
     *
     * @param entry 角色、警种、细分警种或用户
     * @exception LDAPException LDAP异常
     */
    public void addAC(EntryBase entry) throws LDAPException;

    /**
     * 在LDAP的树节点下建立一个新的子树（角色、警种、细分警种或用户）。
     *
     * @param issuerDn 角色、警种、细分警种或用户节点的颁发者节点DN
     * @exception LDAPException LDAP异常
     */
    public void addIssuerEntry(String issuerDn) throws LDAPException;

    /**
     * 删除角色、警种、细分警种或用户节点。
     *
     * @param entry 需要删除的源节点目录树信息
     * @exception LDAPException LDAP异常
     */
    public void deleteAC(EntryBase entry) throws LDAPException;

}
