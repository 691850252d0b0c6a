/*
 * Turns a hex string into bytes, two digits per byte; a non-hex digit throws
 * NumberFormatException.
 */
package com.alipay.security.mobile.module.a.a;

/**
 * 十六进制串转字节数组，c.a(byte[]) 的逆运算
 */
public final class a {

	public static byte[] a(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}
}
