/*
 * Signs text with an RSA private key given as Base64-encoded PKCS#8 bytes and returns the
 * signature Base64-encoded, or null if any step throws.
 */
package app.crypto.codec;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {

    public static String sign(String text, String prikeyvalue, String input_charset) {
        try {
            //base64编码的私钥
            byte[] keyBytes = Base64Codec.decode(prikeyvalue);
            // Malformed Base64 makes decode return null, and this constructor then throws, so sign
            // returns null.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyFactory.generatePrivate(keySpec);

            Signature signature = Signature.getInstance("");
            signature.initSign(priKey);
            // An unknown charset name throws here, and sign also returns null.
            signature.update(text.getBytes(input_charset));

            byte[] signed = signature.sign();
            return Base64Codec.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
