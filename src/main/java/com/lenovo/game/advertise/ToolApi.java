/*
 * Small static helpers: lower-case hex encoding, MD5 hashing of UTF-8 text, the current time in
 * milliseconds, and a check for a usable network. md5UTF8 chains getMD5Digest and encodeHex.
 */
package com.lenovo.game.advertise;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Time;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ToolApi {
    
    public static final int GEMINI_SIM_1 = 0;
    
    public static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Each byte becomes two characters, high nibble first; byte 0xA5 (-91) masks to 10 and 5 and
     * gives "a5", so the output is twice the input length.
     */
    public static char[] encodeHex(byte[] data) {
        final int l = data.length;
        final char[] out = new char[l << 1];
        for (int i = 0, j = 0; i < l; i++) {
            out[j++] = DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS[0x0F & data[i]];
        }
        return out;
    }

    public static MessageDigest getMD5Digest() {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Could not access MD5 algorithm, fatal error");
        }
        return digest;
    }

    
    public static long getUTCCurrentMillis() {
        // 1.本地时间转成UTC时间
        Time now = new Time();
        now.setToNow(); // 获取系统时间

        return now.toMillis(false);
    }
    
    public static String md5UTF8(String s) {
        String encryString = null;
        try {
            MessageDigest digest = getMD5Digest();
            // A fresh digest is obtained on each call, so concurrent callers do not share digest
            // state.
            byte[] utf8EncryByte = digest.digest(s.getBytes("UTF-8"));
            encryString = new String(encodeHex(utf8EncryByte));
        } catch (Exception e) {
        }
        // Null when hashing fails, including for a null input, whose getBytes call throws inside
        // the try.
        return encryString;
    }
    
    public static boolean hasNetwork(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // False both when there is no active network and when the active one is not available.
        return net != null && net.isAvailable();
    }

}
