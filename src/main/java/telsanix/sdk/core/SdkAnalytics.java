/*
 * Single-instance analytics reporter, exposed as the enum constant INIT. initialize reads the app
 * ID, channel and device identifiers into public fields, then schedules InitTask on the
 * high-priority TaskExecutor. InitTask fills lenovoId off the main thread, and InitCallback later
 * calls sendInitEvent. Every tracking method except trackVbCharge starts from buildParams, so
 * events sent before initialize runs carry the field defaults.
 */
package telsanix.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.api.LenovoPayApi;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.telsanix.uitils.ToolUtils;
import com.lenovo.telsanix.uitils.Uitils;
import com.lenovo.telsanix.uitils.Utility;

import app.cache.Priority;
import app.cache.TaskExecutor;
import app.floatball.FloatRemindHelper;
import app.device.DeviceInfo2;

public enum SdkAnalytics {
    INIT;
    /**
     * Filled by initialize from Utility.getLenovoMetaData and stays empty before that;
     * trackVbCharge also sends it as its channel.
     */
    public String appId = "";
    /**
     * Written by InitTask on a worker thread and read on the main thread. buildParams sends it as
     * an empty string while it is null or empty.
     */
    public String lenovoId = null;
    public String childChannel = null;
    public String imei, mac;
    /**
     * Result of Uitils.isEmulator; it selects the "pc" or "mobile" source value on the init and
     * pay events.
     */
    public boolean isPc;

    public void initialize(Context context) {
        appId = Utility.getLenovoMetaData("lenovo.open.appid", context);
        childChannel = Utility.getChannelString(context);
        imei = DeviceInfo2.getImei();
        mac = DeviceInfo2.getMacAddress();
        isPc = Uitils.isEmulator(context);

        // The device fields are set synchronously before scheduling, so they are already in place
        // when the delayed init event is built.
        initAsync(context);
    }

    public final void initAsync(Context context) {
        // Passes this same enum constant, so the task writes lenovoId back onto the instance that
        // later sends the event.
        TaskExecutor.getInstance().execute(Priority.HIGH, new InitTask(SdkAnalytics.this, context));
    }

    public final void sendInitEvent(Context context) {
        LogUtil.e("联想统计：SDK初始化 ……init lenovoID=" + lenovoId + "  version :20151224");
        ParamMap paramMap = buildParams(context);
        // Slot 4 carries the source because buildParams already fills slots 1 to 3.
        paramMap.put(4, "source", isPc ? "pc" : "mobile");
        AnalyticsTracker.getInstance().trackEvent("entryenter", "game_sdk", "Init", 0, paramMap);

    }

    /**
     * Builds a fresh map for each event. Slots 1 to 3 hold terminal ID, IMEI and MAC, and the
     * extras carry app, user, channel and device details. A null or empty lenovoId or childChannel
     * becomes an empty string, while imei, mac and appId are passed as they stand.
     */
    public final ParamMap buildParams(Context context) {
        ParamMap paramMap = new ParamMap();
        // The terminal ID is derived by ToolUtils from the pay API's application object and the
        // IMEI cached by initialize.
        paramMap.put(1, "did", ToolUtils.getTerminalId(LenovoPayApi.mApp, imei));
        paramMap.put(2, "imei1", imei);
        paramMap.put(3, "mac", mac);
        paramMap.putExtra("openappid", appId);
        paramMap.putExtra("lenovoid", TextUtils.isEmpty(lenovoId) ? "" : lenovoId);
        paramMap.putExtra("SPECIAL_V_NAME", "LenovoGameCenter20151224");
        paramMap.putExtra("SPECIAL_TOKEN", "YOUR_GAME_CENTER_TOKEN");
        paramMap.putExtra("SPECIAL_V_CODE", "1");
        paramMap.putExtra("SPECIAL_CHANNEL", "lestore");
        paramMap.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);
        paramMap.putExtra("deviceType", DeviceInfo2.getDeviceType(context));

        // Concatenating with an empty string turns the float type into text for the extra.
        paramMap.putExtra("chan", FloatRemindHelper.INIT.getFloatType() + "");
        paramMap.putExtra("MODEL", DeviceInfo2.getModel(context));
        paramMap.putExtra("OS", DeviceInfo2.getOsVersion(context));

        return paramMap;
    }

    /**
     * Same base map and source slot as the init event, but it passes null where sendInitEvent
     * passes "Init".
     */
    public void trackPayClick(Context context) {
        ParamMap paramMap = buildParams(context);
        paramMap.put(4, "source", isPc ? "pc" : "mobile");
        AnalyticsTracker.getInstance().trackEvent("click", "game_sdk_pay", null, 0, paramMap);

    }

    public void trackPaySuccess(Context context, String payType) {
        ParamMap paramMap = buildParams(context);
        paramMap.put(4, "source", isPc ? "pc" : "mobile");
        // Slot 5 holds the pay type, after the source in slot 4.
        paramMap.put(5, "type", payType);
        AnalyticsTracker.getInstance().trackEvent("click", "game_sdk_pay_success", null, 0, paramMap);
    }

    /**
     * Drops the event without error when context is null, because buildParams needs the context
     * for device type, model and OS.
     */
    public void trackEvent(Context context, String action, String tag) {
        if (context != null) {
            ParamMap paramMap = buildParams(context);
            AnalyticsTracker.getInstance().trackEvent(action, tag, null, 0, paramMap);
        }
    }

    /**
     * Sends two VBCharge events. The first carries SDK version, transaction, fee and result
     * details. The second carries the same identity extras as buildParams, but no slot parameters.
     * An exception from either send, or from building the second map, goes to trackThrowable
     * instead of propagating. If the first send throws, the second is skipped. The first map's
     * device-type lookup sits outside the try, so failures there do propagate.
     */
    public void trackVbCharge(Context context, String resultCode, String fee, String vamount, String transtionId) {
        ParamMap paramMap = new ParamMap();
        paramMap.putExtra("SPECIAL_TOKEN", "YOUR_SDK_TOKEN");
        paramMap.putExtra("SPECIAL_V_NAME", "SDK.V3.2.3");
        paramMap.putExtra("SPECIAL_V_CODE", "20151224");
        // Here the channel extra reuses appId, unlike the fixed "lestore" channel used in the
        // second map and in buildParams.
        paramMap.putExtra("SPECIAL_CHANNEL", appId);
        paramMap.putExtra("SPECIAL_APPID", appId);
        paramMap.putExtra("transid", transtionId);
        paramMap.putExtra("fee", fee);
        paramMap.putExtra("vamount", vamount);
        paramMap.putExtra("resultcode", resultCode);
        paramMap.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);
        paramMap.putExtra("deviceType", DeviceInfo2.getDeviceType(context));
        try {
            AnalyticsTracker.getInstance().trackEvent("VBCharge", "vbcharge", "", 0, paramMap);
            ParamMap paramMap2 = new ParamMap();
            paramMap2.putExtra("openappid", appId);
            String cacheID = "";
            // A null or empty lenovoId is sent as an empty string, matching buildParams.
            if (!TextUtils.isEmpty(lenovoId)) {
                cacheID = lenovoId;
            }
            paramMap2.putExtra("lenovoid", cacheID);
            paramMap2.putExtra("SPECIAL_V_NAME", "LenovoGameCenter20151224");
            paramMap2.putExtra("SPECIAL_TOKEN", "YOUR_GAME_CENTER_TOKEN");
            paramMap2.putExtra("SPECIAL_V_CODE", "1");
            paramMap2.putExtra("SPECIAL_CHANNEL", "lestore");
            paramMap2.putExtra("childChannel", TextUtils.isEmpty(childChannel) ? "" : childChannel);
            LogUtil.e("test", "childChannel = " + childChannel);
            paramMap2.putExtra("deviceType", DeviceInfo2.getDeviceType(context));
            AnalyticsTracker.getInstance().trackEvent("VBCharge", "vbcharge", "", 0, paramMap2);
        } catch (Exception e) {
            AnalyticsTracker.getInstance().trackThrowable(e);
        }
    }

}
