/*
 * Error type for attribute-certificate problems; each constructor passes its reason, position and
 * any description, stack trace or log category unchanged to PMSException, which stores them and
 * logs them when a category is given.
 */
package jit.pms.ACCert;

import jit.pms.PMSException;

import org.apache.log4j.Category;

public class ACCertException extends PMSException {
	public ACCertException(String reason, String position)
	{
		super(reason, position);
	}

	public ACCertException(String reason, String position, String desc)
	{
		super(reason, position, desc);
	}
	
	public ACCertException(String reason, String position, Category log)
	{
		super(reason, position, log);
	}

	public ACCertException(String reason, String position, String desc, Category log)
	{
		super(reason, position, desc, log);
	}

	public ACCertException(String reason, String position, String desc, StackTraceElement[] ste,Category log)
	{
		super(reason, position, desc, ste, log);
	}

}
