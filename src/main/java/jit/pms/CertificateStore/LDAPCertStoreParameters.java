/*
 * Collects JNDI environment settings for an LDAP connection and a search base DN, which
 * LDAPCertStore reads when it connects. setParameters must run before the table is handed to a
 * store; otherwise the table is empty.
 */
package jit.pms.CertificateStore;

import java.util.Hashtable;

import javax.naming.Context;

public class LDAPCertStoreParameters implements ICertStoreParameters {

    Hashtable ldapconnect = new Hashtable();
    private String ldapBaseDN = null;

    public void setLDAPBaseDN(String baseDN) throws CertStoreException {
        if (baseDN == null || baseDN.equals("")) {
            throw new CertStoreException("IllegalArgumentException", "jit.pms.CertificateStore.LDAPCertStoreParameters.setLDAPBaseDN()", "设置LDAP基DN时参数不能为空");
        } else {
            this.ldapBaseDN = baseDN;
        }
    }

    public String getLDAPBaseDN() {
        return ldapBaseDN;
    }

    public void setParameters(String ip, int port) throws CertStoreException {
        if (ip == null || ip.equals("")) {
            throw new CertStoreException("IllegalArgumentException", "jit.pms.CertificateStore.LDAPCertStoreParameters.setParameters()", "设置LDAP连接参数时参数不能为空");
        } else {
            ldapconnect.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");
            ldapconnect.put("java.naming.provider.url", "ldap://" + ip + ":" + port);
            ldapconnect.put(Context.SECURITY_AUTHENTICATION, "simple");

            ldapconnect.put(Context.REFERRAL, "follow");
        }
    }

    /**
     * Returns the live table, to which LDAPCertStore adds its binary-attribute entry.
     */
    public Hashtable getParameters() {
        return this.ldapconnect;
    }

    public String getType() {
        return this.getClass().getName();
    }
}
