/*
 * Maps a store type name to an ICertStore implementation.
 */
package jit.pms.CertificateStore;


public class CertStoreFactory {
	/**
	 * Only "LDAP" yields a store; any other name returns null, and a null name throws
	 * NullPointerException.
	 */
	public static ICertStore generateCertStore(String type) {
		if (type.equals("LDAP")) {
			return new LDAPCertStore();

		}


		return null;
	}

}
