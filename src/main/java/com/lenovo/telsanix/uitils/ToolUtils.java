/*
 * Gathers device identifiers and hashes them into a terminal ID. getTerminalId joins the IMEI
 * (from DeviceInfo2 or from the caller), the Android ID and the MAC address in that fixed order,
 * then returns the MD5 of the result as 32 lowercase hex characters. Changing the order or any one
 * part changes the ID.
 */
package com.lenovo.telsanix.uitils;

import com.lenovo.game.utility.LogUtil;

import android.content.Context;
import android.provider.Settings;

import app.device.DeviceInfo2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class ToolUtils {
    public static String getAndroidId(Context ctx) {
        String mAndroidId = Settings.System.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null Android ID becomes an empty string, so the StringBuilder in getTerminalId does
        // not insert the text "null".
        if (mAndroidId == null) {
            mAndroidId = "";
        }
        return mAndroidId;
    }

    public static String getImei(Context context) {

        return DeviceInfo2.getImei();
    }

    public static String getMacAddress(Context ctx) {
        return DeviceInfo2.getMacAddress();
    }

    public static String getTerminalId(Context ctx) {
        String terminalId = "";
        StringBuilder temp = new StringBuilder();
        temp.append(getImei(ctx));
        temp.append(getAndroidId(ctx));
        temp.append(getMacAddress(ctx));
        terminalId = md5Digest(temp.toString());
        return terminalId;
    }

    /**
     * Same as getTerminalId(Context), except that the caller supplies the IMEI part.
     */
    public static String getTerminalId(Context ctx, String imei) {
        String terminalId = "";
        StringBuilder temp = new StringBuilder();
        temp.append(imei);
        temp.append(getAndroidId(ctx));
        temp.append(getMacAddress(ctx));
        terminalId = md5Digest(temp.toString());
        return terminalId;
    }

    public static final String md5Digest(String src) {
        char[] hex = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        byte[] btInput;
        try {
            btInput = src.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            LogUtil.d("DesProxy", "md5Digest()" + "MD5 digest Error!");
            // Returns null when the encoding or digest fails, so getTerminalId can also return
            // null.
            return null;
        }
        String digestResult = null;
        try {

            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;

            // Each of the 16 digest bytes gives two hex characters, high nibble first. Because >>>
            // works on the byte widened to int, the & 0xf drops the sign bits: byte 0xAB (-85)
            // gives 'a' then 'b'.
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = hex[byte0 >>> 4 & 0xf];
                str[k++] = hex[byte0 & 0xf];
            }
            digestResult = new String(str);
        } catch (Exception e) {
            LogUtil.e("DesProxy", "md5Digest()" + "MD5 digest Error!");
        }
        return digestResult;

    }
}
