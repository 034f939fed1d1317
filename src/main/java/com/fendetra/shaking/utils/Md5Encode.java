/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as hex.
 */
package com.fendetra.shaking.utils;

import java.security.MessageDigest;

/**
 * MD5摘要工具类
 */
public class Md5Encode {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 返回字符串UTF-8字节的MD5（32位小写十六进制）；null返回空串
	 */
	public static String getMD5(String str) {
		if (str == null) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The mask is needed because bytes are signed. 0xAB is -85, and -85 >> 4 is -6,
				// whose low four bits are 10, giving 'a'; the low nibble 0x0B gives 'b'.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
