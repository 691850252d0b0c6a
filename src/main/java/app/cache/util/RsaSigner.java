/*
 * Produces SHA256withRSA signatures and RSA/PKCS#1 ciphertext, with keys and outputs carried as
 * Base64 text through Base64Codec. sign loads a PKCS#8 private key with loadPrivateKey and returns
 * the signature as Base64. toSortedQueryString turns a map into a sorted key=value string joined
 * by '&'.
 */
package app.cache.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

@SuppressLint("NewApi")
public class RsaSigner {
    public static PrivateKey loadPrivateKey(final InputStream in) throws Exception {
        PrivateKey key = null;
        InputStream privateKeyStream = in;
        // A null stream gives a null key instead of an exception.
        if (privateKeyStream == null) {
            return key;
        }
        if (TextUtils.isEmpty("RSA")) {
            return key;
        }
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The stream is read as text in the platform default charset and must hold the PKCS#8 key
        // as Base64; the decoder strips line breaks.
        String keystr = StreamUtils.readString(privateKeyStream);
        byte[] encodedKey = Base64Codec.decode(keystr);
        key = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
        return key;
    }

    public static String sign(String content, String privateKeyStr) {
        String signed = "";
        try {
            // Any error, including a null key string or bad key text, is caught below and leaves
            // the result as an empty string.
            InputStream in = new ByteArrayInputStream(privateKeyStr.getBytes());
            PrivateKey priKey = loadPrivateKey(in);
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initSign(priKey);
            // Content is signed as UTF-8 bytes, so a verifier must use the same encoding.
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            byte[] signed2 = signature.sign();
            signed = Base64Codec.encode(signed2);
        } catch (Exception e) {
            Exception bizException = new Exception("RSAContent = " + content, e);
            bizException.printStackTrace();
        }

        return signed;
    }

    public static String toSortedQueryString(Map<String, String> params) {
        if (params == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        List<String> keys = new ArrayList<>(params.keySet());
        // Keys sort in case-sensitive String order; entries with null or empty values are skipped, and
        // nothing is URL-encoded.
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            if (value != null && value.length() > 0) {
                // The separator depends on the builder, not the loop index, so skipped keys leave
                // no stray '&'; for example {b=2, a=1, c=""} gives "a=1&b=2".
                sb.append(sb.length() == 0 ? "" : "&").append(key).append("=").append(value);
            }
        }
        return sb.toString();
    }

    /**
     * 使用 Base64 编码的 X509 公钥进行 RSA 加密，结果为 Base64 字符串
     */
    public static String encryptRsa(String content, String publicKey)
            throws GeneralSecurityException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(
                decodeBase64(publicKey));
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generatePublic(keySpec));
        // Content bytes use the platform default charset, and PKCS#1 padding limits them to the
        // key size in bytes minus 11.
        return encodeBase64(cipher.doFinal(content.getBytes()));
    }

    public static String encodeBase64(byte[] bytes) {
        return Base64Codec.encode(bytes);

    }

    public static byte[] decodeBase64(String str) {
        return Base64Codec.decode(str);
    }
}
