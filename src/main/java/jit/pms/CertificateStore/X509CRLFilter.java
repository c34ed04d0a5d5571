/*
 * Builds conditions for CRL and CA certificate lookups. In LDAPCertStore the issuer DN becomes the
 * search base of getCRLs and getCRLString, and the holder DN becomes the search base of
 * getRootCert, rather than filter terms. getType returns null.
 */
package jit.pms.CertificateStore;

public class X509CRLFilter extends CommonFilter {
	public X509CRLFilter() {
	}

	public String getType() {
		return null;
	}


	public void setX509CRLIssuer(String IssuerDN) throws CertStoreException {
		if (IssuerDN == null || IssuerDN.equals("")) {
			throw new CertStoreException("IllegalArgumentException",
					"jit.pms.CertificateStore.X509ACFilter.setCondition()",
					"设置查询条件时参数不能为空");
		} else {
			this.setCondition("x509Issuer", IssuerDN);
		}
	}

	public void setX509crlThisUpdate(String ThisUpdateTime)
			throws CertStoreException {
		if (ThisUpdateTime == null || ThisUpdateTime.equals("")) {
			throw new CertStoreException("IllegalArgumentException",
					"jit.pms.CertificateStore.X509ACFilter.setCondition()",
					"设置查询条件时参数不能为空");
		} else {
			this.setCondition("x509crlThisUpdate", ThisUpdateTime);
		}
	}

	/**
	 * A holder DN set here also overwrites the store's base DN for the store's later calls.
	 */
	public void setX509CAHolder(String holderDN) throws CertStoreException {
		if (holderDN == null || holderDN.equals("")) {
			throw new CertStoreException("IllegalArgumentException",
					"jit.pms.CertificateStore.X509ACFilter.setCondition()",
					"设置查询条件时参数不能为空");
		} else {
			this.setCondition("x509Holder", holderDN);
		}
	}

}
