package com.calvevia.sdk.net.info;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

/**
 * The app and device that framework requests come from, as JSON text. Knows its context from init.
 */
public class ClientInfoProvider {

    private static Context context;

    public static void init(Context context) {
        ClientInfoProvider.context = context.getApplicationContext();
    }

    public static String getClientInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("package", context.getPackageName());
            info.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            info.put("model", Build.MODEL);
            info.put("os", Build.VERSION.RELEASE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
