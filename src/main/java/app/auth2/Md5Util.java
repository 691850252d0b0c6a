/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and renders it as 32
 * uppercase hex characters; it returns null for null input and "" if hashing fails.
 */
package app.auth2;

import java.security.MessageDigest;

public final class Md5Util {
	public static Md5Util instance;
	public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	public final String algorithm; 

	public Md5Util() {
		algorithm = "MD5";
	}

	public static Md5Util getInstance() {
		if(instance == null) {
			instance = new Md5Util();
		}
		return instance;
	}

	public String md5(String str) {
		if (str == null) {
			return null;
		}
		String md5Str = "";

		try {
			MessageDigest messageDigest = MessageDigest.getInstance(algorithm);

			messageDigest.update(str.getBytes());

			md5Str = toHex(messageDigest.digest());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return md5Str;
	}

	public final String toHex(byte[] buffer) {
		StringBuilder sb = new StringBuilder(buffer.length * 2);
		for (int i = 0; i < buffer.length; i++) {
			// The mask drops the sign extension from the shift, so byte 0xA5 (-91) gives 'A' then
			// '5'.
			sb.append(HEX_DIGITS[(buffer[i] >> 4) & 0x0f]);
			sb.append(HEX_DIGITS[buffer[i] & 0x0f]);
		}
		return sb.toString();

	}
}
