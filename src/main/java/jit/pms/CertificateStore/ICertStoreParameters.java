/*
 * Connection settings a store reads: parameter table, base DN, type name.
 */
package jit.pms.CertificateStore;

import java.util.Hashtable;

public interface ICertStoreParameters {

	Hashtable getParameters();
	
	String getLDAPBaseDN();
	String getType();

}
