/*
 * Search conditions a store reads as a key-value table, plus type.
 */
package jit.pms.CertificateStore;

import java.util.Hashtable;

public interface IFilter {

	Hashtable getConditions();
	String getType();
}
