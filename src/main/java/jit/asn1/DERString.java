/*
 * Implemented by values that can give their content as a Java string.
 */
package jit.asn1;

public interface DERString
{
	public String getString();
}
