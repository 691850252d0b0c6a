/*
 * Signs text with SHA256withRSA using a Base64-encoded PKCS#8 private key and returns the
 * signature as Base64. The key string is read through a reader into a string, Base64-decoded and
 * turned into a PrivateKey before signing. Every failure is caught, printed and reported to the
 * caller as an empty string.
 */
package com.lenovo.payplussdk.crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import app.cache.util.StreamUtils;

public final class RsaSigner {

    /**
     * 签名处理
     *
     * @param privateKey -- RSA私钥
     * @param signContent -- 签名原文
     * @return 签名后的值
     */
    public static String sign(String signContent, String privateKey) {

        // Any exception, including a null argument or a malformed key, lands in the catch below,
        // so callers must treat an empty result as failure.
        try {

            byte[] priKeyStream =privateKey.getBytes();

            ByteArrayInputStream ins = new ByteArrayInputStream(priKeyStream);
            PrivateKey key;
            if (TextUtils.isEmpty("RSA")) {
                key = null;
            } else {
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                InputStreamReader reader = new InputStreamReader(ins);
                StringWriter writer = new StringWriter();
                StreamUtils.copy(reader, writer, -1);


                byte[] encodedKey = writer.toString().getBytes();


                // The key text must be bare Base64 of the PKCS#8 encoding for generatePrivate to
                // accept it.
                encodedKey = Base64.decode(encodedKey, Base64.DEFAULT);
                key = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
            }

            java.security.Signature signature = java.security.Signature
                    .getInstance("SHA256WithRSA");

            signature.initSign(key);

            // Bytes come from the platform default charset, so the verifier must hash the same
            // encoding of the text.
            signature.update(signContent.getBytes());

            byte[] signed = signature.sign();

            // Base64.DEFAULT inserts line breaks into the output, which the receiving side must
            // tolerate or strip.
            return new String(Base64.encode(signed, Base64.DEFAULT));
        } catch (Exception e) {
            new Exception("RSAContent = " + signContent, e).printStackTrace();
        }

        return "";
    }
}
