/*
 * Abstract null value: any two ASN1Null instances are equal and all hash to zero, so they behave
 * as one value.
 */
package jit.asn1;

import java.io.IOException;

public
abstract class ASN1Null
	extends DERObject
{
	public int hashCode() {
		return 0;
	}

	public boolean equals(Object o) {
		if (o == null || !(o instanceof ASN1Null)) {
			return false;
		}

		return true;
	}

	abstract void encode(DEROutputStream out)
		throws IOException;
}
