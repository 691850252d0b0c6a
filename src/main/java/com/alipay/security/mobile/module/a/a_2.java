/*
 * Accepts text only when it is non-empty and every char lies between 0x20 and 0x7e, from space to
 * tilde.
 */
package com.alipay.security.mobile.module.a;

/**
 * 解密结果校验
 */
public final class a_2 {

	// 解密得到的明文应为非空的可打印 ASCII 文本，密钥不对时得到的是乱码
	public static boolean c(String text) {
		if (text == null || text.length() == 0)
			return false;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch < 0x20 || ch > 0x7e)
				return false;
		}
		return true;
	}
}
