package com.alipay.security.mobile.module.a.a;

import com.alipay.security.mobile.module.a.a_2;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 基于 PBE 派生密钥的 AES 加解密
 */
public final class c {
	public static String a_3 = ""; // 混淆密钥
	
	// 每隔 4 个字符取一个字符，还原密钥
	public static String a(){
		String key = new String();
		for (int i = 0; i < a_3.length()-1; i += 4)
			key += a_3.charAt(i);
		return key;
	}

	/**
	 * 使用混淆密钥 key 加密明文 plainText
	 * 
	 * @param key
	 * @param plainText
	 */
	public static String a(String key, String plainText) {
		String m_strHex = null;
		try {
			// 1. 生成密钥
			PBEKeySpec pwdSpec = a(key);
			// 2. 对明文加密
			byte[] bytePlainText = plainText.getBytes();
			byte[] byIv = b();
			SecretKey secretKey = SecretKeyFactory.getInstance("").generateSecret(pwdSpec);
			SecretKeySpec keySpec = new SecretKeySpec(secretKey.getEncoded(), "AES");
			Cipher pbeCipher = Cipher.getInstance("");
			AlgorithmParameterSpec pbeSpec = new IvParameterSpec(byIv);
			pbeCipher.init(Cipher.ENCRYPT_MODE, keySpec, pbeSpec);
			// 3. 添加盐值
			byte[] salt = pwdSpec.getSalt();
			ByteBuffer buf = ByteBuffer.allocate(salt.length + pbeCipher.getOutputSize(bytePlainText.length));
			buf.put(salt);
			pbeCipher.doFinal(ByteBuffer.wrap(bytePlainText), buf);
			m_strHex = a(buf.array());
		} catch (Exception e) {
		}
		return m_strHex;
	}

	public static String a(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		String hexDigits = "0123456789ABCDEF";
		StringBuffer buffer = new StringBuffer(bytes.length * 2); // 一个字节对应两个十六进制数，所以长度为字节数组长度两倍
		for (int i = 0; i < bytes.length; i++) {
			byte t = bytes[i];
			buffer.append(hexDigits.charAt(t >> 4 & 0x0f)).append(hexDigits.charAt(t & 0x0f));
		}
		return buffer.toString();
	}
	
	// 创建密钥，返回PBEKeySpec；盐值由反射加载的类填充
	public static PBEKeySpec a(String key) throws UnsupportedEncodingException,
					ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		Class<?> saltSourceClass = Class.forName(new String(a.a("")));
		Object saltSource = saltSourceClass.newInstance();
		Method fillSalt = null;
		byte[] salt = new byte[16];
		fillSalt = saltSourceClass.getMethod("", salt.getClass());
		fillSalt.setAccessible(true);
		fillSalt.invoke(saltSource, salt);
		PBEKeySpec pwdSpec = new PBEKeySpec(key.toCharArray(), salt, 10, 128);
		return pwdSpec;
	}

	/**
	 * 使用混淆密钥 key 解密密文 cipherText
	 * 
	 * @param key
	 * @param cipherText
	 */
	public static String b(String key, String cipherText) {
		try {
			// 1. 获得混淆密钥 key
			PBEKeySpec pwdSpec = a(key);
			int textLen = cipherText.length() / 2;

			// 2.1 十六进制字符串转为字节数组
			byte textHex[] = new byte[textLen];

			for (int i = 0; i < textLen; ++i)
				textHex[i] = Integer.valueOf(cipherText.substring(2 * i, 2 * i + 2), 16).byteValue();

			byte[] decryptByte = null;
			byte byIv[] = b();
			if (textHex.length <= 16)
				decryptByte = null;
			else {
				// 2.2 加盐 ，16位
				PBEKeySpec saltySpec = new PBEKeySpec(pwdSpec.getPassword(), Arrays.copyOf(textHex, 16), 10, 128);
				SecretKey secretKey = SecretKeyFactory.getInstance("").generateSecret(saltySpec);
				SecretKeySpec keySpec = new SecretKeySpec(secretKey.getEncoded(), "AES");
				Cipher pbeCipher = Cipher.getInstance("");
				AlgorithmParameterSpec pbeSpec = new IvParameterSpec(byIv);
				pbeCipher.init(Cipher.DECRYPT_MODE, keySpec, pbeSpec);
				// 3. 步骤二解密，得到明文
				decryptByte = pbeCipher.doFinal(textHex, 16, textHex.length - 16);
			}

			if (decryptByte == null) {
				throw new Exception();
			}
			String strResult = new String(decryptByte);
			// 4. 校验，通过则返回明文
			if (a_2.c(strResult)) {
				return strResult;
			} else {
				return null;
			}
		} catch (Exception e) {
		}
		return null;
	}

	// 隔一个字符取一个，解码得到 IV
	public static byte[] b() {
		byte[] byIv = null;
		try {
			StringBuilder sb = new StringBuilder();
			String ivSource = "";
			for (int i = 0; i < 48; i += 2) {
				sb.append(ivSource.charAt(i));
			}
			String strOut = sb.toString();
			byIv = a.a(strOut);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byIv;
	}
}
