/*
 * A DER object serves as its own encodable form, and subclasses define how encode writes it out.
 */
package jit.asn1;

import java.io.IOException;

public
abstract class DERObject
	implements DERTags, DEREncodable
{
    public DERObject getDERObject()
    {
        return this;
    }

    abstract void encode(DEROutputStream out)
		throws IOException;
}
