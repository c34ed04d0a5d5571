/*
 * Contract for a certificate store: give it connection parameters and a filter, then fetch
 * certificates or CRLs as collections.
 */
package jit.pms.CertificateStore;

import java.util.Collection;


public interface ICertStore {

	Collection getCertificates() throws CertStoreException, ReferException;


	Collection getCRLs() throws CertStoreException, ReferException;

	void setFilter(IFilter selector) throws CertStoreException;


	void setCertStoreParameters(ICertStoreParameters scp)
			throws CertStoreException;

	String getType();

}
