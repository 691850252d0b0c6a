/*
 * Exposes app, user and device values to a WebView page through @JavascriptInterface methods, and
 * passes the page's requests back to native code through a FloatViewActionListener. The token, app
 * ID, channel and tablet flag are read once in the constructor, so the page sees the values from
 * construction time; the emulator check and device info are queried on each call. Every method
 * that forwards to the listener does nothing when the listener is null. getDeviceInfo also reads
 * the ball type held by FloatRemindHelper.INIT, so it reports 0 until that helper's init request
 * has succeeded.
 */
package app.floatball;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.game.listener.FloatViewActionListener;
import com.lenovo.game.userauth.UserAuthManager;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.SDKUtility;
import com.lenovo.game.utility.Utility;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

import app.device.DeviceInfo2;

import java.util.Iterator;

import org.json.JSONObject;

public class FloatWebBridge {
    public Context context;
    public boolean ball = false;
    /**
     * Passed in by the creator and returned unchanged by isDialogShow; nothing in this class
     * changes it.
     */
    public boolean dialogShowing = false;
    public boolean pad = false;
    public String stData;
    public String appId;
    public FloatViewActionListener listener;
    public String channelId;
    /**
     * Not assigned inside this class, so getOutH5Url returns whatever outside code stored here, or
     * null.
     */
    public String outH5Url;//外链H5地址

    /**
     * The listener may be null; the forwarding methods check for that before each call.
     */
    public FloatWebBridge(Context context, boolean ball, boolean dialogShowing, FloatViewActionListener listener) {
        this.context = context;
        this.ball = ball;
        stData = UserAuthManager.getSt(this.context);
        appId = SDKUtility.getAppID(this.context);
        channelId = Utility.getChannelString(context);
        this.dialogShowing = dialogShowing;
        pad = DeviceInfo2.isPadDevice(this.context);
        this.listener=listener;
    }

    /**
     * js调用此方法获取登录ST用户数据
     */
    @JavascriptInterface
    public String getStData() {
        LogUtil.i("FloatBiz", "WebCallJavaInterface：getStData");
        // Returns the token captured in the constructor, so a later login or refresh is not seen
        // by the page.
        return stData;
    }

    /**
     * 是否是平板设备
     */
    @JavascriptInterface
    public boolean isPad() {
        return pad;
    }

    /**
     * jS调用此方法获取游戏id
     */
    @JavascriptInterface
    public String getAppId() {
        LogUtil.i("FloatBiz", "WebCallJavaInterface：getAppId");
        return appId;
    }

    /**
     * 是否是模拟器
     */
    @JavascriptInterface
    public boolean isEmulator() {
        LogUtil.i("FloatBiz", "WebCallJavaInterface  isEmulator");
        // Unlike the cached values, this is evaluated again on every call from the page.
        return SDKUtility.isEmulator(context);
    }

    /**
     * JS调用此方法传递更新提醒的最大id
     */
    @JavascriptInterface
    public void saveMaxUpdateID(String maxID) {
        LogUtil.i("FloatBiz", "saveMaxUpdateID max:" + maxID);
        if (listener != null) {
            // The page's string is passed on unchanged; this class does no parsing or storing.
            listener.onUpdateRemind(maxID);
        }
    }

    /**
     * js调用此方法判断是否是球模式
     */
    @JavascriptInterface
    public boolean isBall() {
        LogUtil.i("FloatBiz", "WebCallJavaInterface：isBall");
        return ball;
    }

    /**
     * 获取设备信息
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        LogUtil.i("FloatBiz", "WebCallJavaInterface：getDeviceInfo");
        // Builds a flat JSON object by hand with every value quoted as a string, so chan arrives
        // as "1" rather than 1 when the ball type is 1. The OAID key is filled from
        // DeviceInfo2.getImei.
        StringBuilder sb = new StringBuilder();
        sb
                .append("{")
                .append("\"mac\"").append(": ")
                .append("\"").append(DeviceInfo2.getMacAddress()).append("\"").append(",")
                .append("\"ip\"").append(": ")
                .append("\"").append(DeviceInfo2.getIpAddress()).append("\"").append(",")
                .append("\"chan\"").append(": ")
                .append("\"").append(FloatRemindHelper.INIT.getFloatType()).append("\"").append(",")
                .append("\"SDKVersion\"").append(": ")
                .append("\"").append("SDK.V3.2.3").append("\"").append(",")
                .append("\"GameID\"").append(": ")
                .append("\"").append(appId).append("\"").append(",")
                .append("\"ChannelID\"").append(": ")
                .append("\"").append(channelId).append("\"").append(",")
                .append("\"LenovoID\"").append(": ")
                .append("\"").append(UserAuthManager.getUserId(context)).append("\"").append(",")
                .append("\"OAID\"").append(": ")
                .append("\"").append(DeviceInfo2.getImei()).append("\"").append(",")
                .append("\"MODEL\"").append(": ")
                .append("\"").append(DeviceInfo2.getModel()).append("\"").append(",")
                .append("\"OS\"").append(": ")
                .append("\"").append(DeviceInfo2.getOsVersion()).append("\"")
                .append("}");
        return sb.toString();
    }

    /**
     * js调用此方法判断是否是对话框显示
     */
    @JavascriptInterface
    public boolean isDialogShow() {
        return dialogShowing;
    }

    /**
     * js调用设置COOKIE的max_id
     */
    @JavascriptInterface
    public void setCooKieMaxId(String cookMaxId) {
        // Like the other forwarding methods, this leaves the string's meaning and storage entirely
        // to the listener.
        if(listener!=null){
            listener.onSetCooKieMaxId(cookMaxId);
        }
    }


    /**
     * js调用设置COOKIE的过期时间id
     */
    @JavascriptInterface
    public void setCooKieExpierId(String cookieExpireIds) {
        if(listener!=null){
            listener.onSetCooKieExpierId(cookieExpireIds);
        }
    }

    /**
     * 事件统计
     */
    @JavascriptInterface
    public void trackEvent(String category, String action, String extDataStr) {
        // extDataStr must be a JSON object. Each top-level value is stored in its string form, so
        // {"id":5,"o":{"a":1}} adds id="5" and o="{"a":1}". Malformed input throws; the exception
        // is caught below and no event is sent.
        try {
            LogUtil.i("FloatBiz", "trackEvent action:" + action);
            ParamMap map = new ParamMap();
            JSONObject jsonObject = new JSONObject(extDataStr);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object obj = jsonObject.get(key);
                map.putExtra(key, obj.toString());
            }
            AnalyticsDataHelper.event_Js(category, action, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Signals the listener that the page recorded an ad event. Exceptions from the listener are
     * printed instead of reaching the page.
     */
    @JavascriptInterface
    public void trackEventAd() {
        try {
            if(listener!=null){
                listener.onTrackEventAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * js回调这个方法 传递外链链接地址过来
     */
    @JavascriptInterface
    public void openOutLinkUrl(String url){
        // The URL comes from the page and is handed to the listener unchecked.
        if(listener!=null){
            listener.onOpenOutLinkUrl(url);
        }
    }

    /**
     * js调用此方法获取外链H5地址
     */
    @JavascriptInterface
    public String getOutH5Url() {
        return outH5Url;

    }

}
