/*
 * Holds one URL as store parameters; the base DN is always empty.
 */
package jit.pms.CertificateStore;

import java.util.Hashtable;

public class HTTPCertStoreParameters implements ICertStoreParameters {
	Hashtable ldapconnect = new Hashtable();

	/**
	 * A null or empty URL is rejected; a later call replaces the URL stored under "URL".
	 */
	public void setParameters(String url) throws CertStoreException {
		if (url == null || url.equals("")) {
			throw new CertStoreException("IllegalArgumentException",
					"jit.pms.CertificateStore.HTTPCertStoreParameters.setParameters()",
					"设置LDAP连接参数时参数不能为空");
		} else {
			this.ldapconnect.put("URL", url);

		}
	}

	public Hashtable getParameters() {
		return this.ldapconnect;
	}

	public String getLDAPBaseDN() {
		return "";
	}

	public String getType() {
		return this.getClass().getName();
	}
}
