/*
 * Error type for attribute-certificate parsing, with the same five constructors as
 * ACCertException; each forwards its arguments unchanged to PMSException, so the variants taking a
 * Category log the details at error level as they are built.
 */
package jit.pms.ACCert;

import jit.pms.PMSException;

import org.apache.log4j.Category;

public class ACParserException extends PMSException{
	public ACParserException(String reason, String position)
	{
		super(reason, position);
	}

	public ACParserException(String reason, String position, String desc)
	{
		super(reason, position, desc);
	}
	
	public ACParserException(String reason, String position, Category log)
	{
		super(reason, position, log);
	}

	public ACParserException(String reason, String position, String desc, Category log)
	{
		super(reason, position, desc, log);
	}

	public ACParserException(String reason, String position, String desc, StackTraceElement[] ste,Category log)
	{
		super(reason, position, desc, ste, log);
	}

}
