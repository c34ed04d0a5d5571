/*
 * Decodes Base64 text as it is read, using the MIME decoder, which skips line breaks and other
 * characters outside the Base64 alphabet.
 */
package jit.pms.ACCert;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Base64;

/**
 * 读取BASE64文本流，给出解码后的字节；文本中可以有换行
 */
public class Base64InputStream extends FilterInputStream {
	public Base64InputStream(InputStream b64IStream) {
		super(Base64.getMimeDecoder().wrap(b64IStream));
	}
}
