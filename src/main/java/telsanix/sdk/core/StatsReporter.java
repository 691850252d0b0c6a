/*
 * Static reporter for game-center events, separate from SdkAnalytics. Its four static fields are
 * shared by every call and are read but never set in this class. Both methods build the same
 * identity extras and fall back to UserInfo's mIAppUserID when lenovoId is null or empty. Both
 * also replace an empty action with "action" and report send failures through trackThrowable.
 */
package telsanix.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.telsanix.bean.UserInfo;

import app.device.DeviceInfo2;

public class StatsReporter {
    /**
     * Passed to DeviceInfo2.getDeviceType on each report; it stays null unless something assigns
     * it.
     */
    public static Context appContext = null;
    public static String openAppId = "";
    public static String lenovoId = null;
    public static String childChannel = null;


    public static void reportResult(String action, String resultCode) {
        ParamMap paramMap = new ParamMap();
        String cacheID = "";
        // Example: with lenovoId null and mIAppUserID "42", the event sends lenovoid "42". A
        // non-empty lenovoId always takes precedence.
        if (TextUtils.isEmpty(lenovoId)) {
            cacheID = UserInfo.getInstance().mIAppUserID;
        } else {
            cacheID = lenovoId;
        }
        paramMap.putExtra("lenovoid", cacheID);
        // A null result code becomes an empty string, so this extra is never null.
        paramMap.putExtra("resultcode", resultCode == null ? "" : resultCode);
        paramMap.putExtra("openappid", openAppId);
        paramMap.putExtra("SPECIAL_V_NAME", "LenovoGameCenterV3.2.3");
        paramMap.putExtra("SPECIAL_TOKEN", "YOUR_GAME_CENTER_TOKEN");
        paramMap.putExtra("SPECIAL_V_CODE", "1");
        paramMap.putExtra("SPECIAL_CHANNEL", "lestore");
        paramMap.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);
        paramMap.putExtra("deviceType", DeviceInfo2.getDeviceType(appContext));
        try {
            // A null or empty action is replaced so the event's second argument is never blank.
            if (TextUtils.isEmpty(action)) {
                action = "action";
            }
            AnalyticsTracker.getInstance().trackEvent("GameCenterEvent", action, null, 0, paramMap);
        } catch (Exception e) {
            AnalyticsTracker.getInstance().trackThrowable(e);
        }
    }

    /**
     * Like reportResult, but it puts param and cause in slots 1 and 2 and also passes param as the
     * event's third argument. A null cause becomes an empty string, while a null param is sent as
     * it is.
     */
    public static void reportParam(String action, String param, String cause) {

        ParamMap paramMap = new ParamMap();
        paramMap.put(1, "param", param);
        paramMap.put(2, "cause", cause == null ? "" : cause);
        paramMap.putExtra("openappid", openAppId);
        String cacheID = "";
        if (TextUtils.isEmpty(lenovoId)) {
            cacheID = UserInfo.getInstance().mIAppUserID;
        } else {
            cacheID = lenovoId;
        }
        paramMap.putExtra("lenovoid", cacheID);
        paramMap.putExtra("SPECIAL_V_NAME", "LenovoGameCenterV3.2.3");
        paramMap.putExtra("SPECIAL_TOKEN", "YOUR_GAME_CENTER_TOKEN");
        paramMap.putExtra("SPECIAL_V_CODE", "1");
        paramMap.putExtra("SPECIAL_CHANNEL", "lestore");
        paramMap.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);
        paramMap.putExtra("deviceType", DeviceInfo2.getDeviceType(appContext));
        try {
            if (TextUtils.isEmpty(action)) {
                action = "action";
            }
            AnalyticsTracker.getInstance().trackEvent("GameCenterEvent", action, param, 0, paramMap);

        } catch (Exception e) {
            AnalyticsTracker.getInstance().trackThrowable(e);
        }
    }

}
