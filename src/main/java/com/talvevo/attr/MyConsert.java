package com.talvevo.attr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 审计信息的URL编码
 */
public class MyConsert {
	/**
	 * 按指定字符集对值进行URL编码
	 * 
	 * @param value
	 *            String 要编码的值
	 * @param charset
	 *            String 字符集，如"UTF-8"
	 * @return String 编码后的值
	 * @throws UnsupportedEncodingException
	 */
	public static String encode(String value, String charset)
			throws UnsupportedEncodingException {
		// URLEncoder writes a space as '+', not "%20". An unknown charset name throws
		// UnsupportedEncodingException.
		return URLEncoder.encode(value, charset);
	}
}
