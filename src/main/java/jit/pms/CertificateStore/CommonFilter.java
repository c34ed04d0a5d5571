/*
 * Base for query filters: keeps named conditions in one table that a store reads directly.
 */
package jit.pms.CertificateStore;

import java.util.Hashtable;

public abstract class CommonFilter implements IFilter {

	protected Hashtable filter = new Hashtable();


	/**
	 * Null or empty keys are rejected; a repeated key replaces its earlier value, and a null value
	 * makes Hashtable.put throw NullPointerException.
	 */
	public void setCondition(String key, Object value)
			throws CertStoreException {
		if (key == null || key.equals("")) {
			throw new CertStoreException("IllegalArgumentException",
					"jit.pms.CertificateStore.X509ACFilter.setCondition()",
					"设置查询条件时参数不能为空");
		} else {
			this.filter.put(key, value);
		}

	}

	public Hashtable getConditions() {
		return this.filter;
	}

}
