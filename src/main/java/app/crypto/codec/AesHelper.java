/*
 * Turns a hex string into bytes and AES-decrypts them into UTF-8 text.
 */
package app.crypto.codec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {

    /**
     * Only errors from hexToBytes, such as non-hex characters, return the input unchanged;
     * aesDecrypt catches its own errors, so a failed decryption gives null.
     */
    public static String decryptHex(String content) {
        try {
            String token = aesDecrypt(hexToBytes(content), "");
            return token;
        } catch (Exception e) {
            return content;
        }
    }

    public static byte[] hexToBytes(String hex) {

        // An odd-length string drops its last character; "abc" gives one byte.
        byte[] bts = new byte[hex.length() / 2];
        for (int i = 0; i < bts.length; i++) {
            bts[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return bts;

    }
    /**
     * Returns null when any step throws.
     */
    public static String aesDecrypt(byte[] content, String decKey){

        String decryptString = null;
        try
        {
            SecretKeySpec keySpec=new SecretKeySpec(decKey.getBytes("utf-8"), "AES");
            Cipher dcipher=Cipher.getInstance("AES");

            dcipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] res = dcipher.doFinal(content);
            decryptString = new String(res, "utf-8");
        }

        catch (Exception e)
        {
        }

        return decryptString;
    }
}
