package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what the account database stores (names, tokens and their times). The same text always
 * gives the same cipher text, because the database finds rows by comparing encrypted values.
 * The key comes from the app's package name. Hex text in and out; null stays null.
 */
public class CryptoUtil {

    public static String encrypt(String text, Context context) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(context));
            return toHex(cipher.doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            LogUtil2.error("CryptoUtil", "encrypt", e);
            return null;
        }
    }

    public static String decrypt(String hex, Context context) {
        if (hex == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(context));
            return new String(cipher.doFinal(fromHex(hex)), "UTF-8");
        } catch (Exception e) {
            LogUtil2.error("CryptoUtil", "decrypt", e);
            return null;
        }
    }

    private static SecretKeySpec key(Context context) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes("UTF-8"));
        return new SecretKeySpec(digest, "AES");
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
        }
        return builder.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
