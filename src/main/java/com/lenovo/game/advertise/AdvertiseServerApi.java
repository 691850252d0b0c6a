/*
 * Posts form requests to the ad server for four flows: binding a voucher to an account, fetching
 * an activation code, loading an ad list (in two variants), and reporting an ad click. Most
 * methods build a ParamMap3 and sign it with a double MD5 over its "key=value" pairs plus a fixed
 * key. Each request is sent asynchronously through HttpClient, and the response body is handed to
 * HttpJsonAdvertiseParser. The voucher and activation-code flows move UI work and listener calls
 * onto the main looper through a Handler. The ad-list flows call AdvertiseListener directly from
 * the HTTP callback.
 */
package com.lenovo.game.advertise;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.SDKUtility;

import app.cache.HttpClient;
import app.cache.HttpResponse2;
import app.cache.ParamMap3;
import app.cache.ResponseCallback;

import app.device.DeviceInfo2;
import sdk.game.core.helper.ServerConfig;

import java.util.Map;

/**
 * 激活码、代金券、消息推送的对外接口--传递数据
 */
public class AdvertiseServerApi {
    public static final String TAG = "GameAdvertiseServerApi";
    /**
     * Base URL that changeVcoin compares with ServerConfig.getServerBaseUrl to choose its signing
     * key, so the configured URL must match this text exactly, trailing slash included.
     */
    public static final String HOST_PRODUCT = "https://vb.vendor.example/";

    /**
     * 代金券接口--绑定账户、获取代金券
     *
     * @param context  调接口需要
     * @param appid    appid
     * @param authName 账号用户名
     * @param listener 请求的结果
     */
    public static void changeVcoin(final Context context, String appid, String authName, String appAdwordId, String vbActivityId, final OnAuthenListener listener) {
        // Binds a voucher for the account. It signs four parameters, posts them to the voucher
        // bind URL and parses the reply with parseBindInfo. It then reports one of three outcomes
        // to the listener on the main thread: already claimed, success with the converted amount,
        // or failure.
        LogUtil.d(TAG, "changeVcoin start!");
        ParamMap3 map = new ParamMap3();
        map.put("appAdwordId", appAdwordId);
        map.put("appid", appid);
        map.put("authName", authName);
        map.put("vbActivityId", vbActivityId);
        String signstr = "";
        try {
            // Builds the text to sign as "key=value&" for each entry, in whatever order map.params
            // iterates; for example appAdwordId=7 and appid=9 give "appAdwordId=7&appid=9&". Any
            // change to the parameter set or its iteration order changes the signature.
            for (Map.Entry<String, String> entry : map.params.entrySet()) {
                signstr += entry.getKey().toString() + "=" + entry.getValue().toString() + "&";
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "changeVcoin start!" + e.getMessage());
        }
        String key = "YOUR_SDK_ADWORD_KEY";
        // The signing key switches only when the configured server base URL equals HOST_PRODUCT;
        // every other server keeps the default key.
        if (HOST_PRODUCT.equals(ServerConfig.getServerBaseUrl(context))) {
            key = "YOUR_MOBILE_ADWORD_KEY";
        }
        // Drops the trailing '&', appends the key and hashes, then appends the key again and
        // hashes once more: md5(md5("a=1&b=2" + key) + key).
        String sign = ToolApi.md5UTF8(ToolApi.md5UTF8(signstr.substring(0, signstr.length() - 1) + key) + key);
        // The sign is added only after it has been computed, so "sign" is never part of its own
        // input string.
        map.put("sign", sign);
        LogUtil.d(TAG, "changeVcoin params：authName=" + authName + ",appid=" + appid + ",appAdwordId=" +
                appAdwordId + ",vbActivityId=" + vbActivityId + ",sign=" + sign);

        HttpClient.post(ServerConfig.UrlBuilder.getVbCodeBindUrl(context))
                .formBody(map)
                .enqueueWithCallback(new ResponseCallback<String>(String.class) {
                    @Override
                    public void onError(HttpResponse2 response) {
                        super.onError(response);
                    }

                    @Override
                    public void onSuccess(HttpResponse2 response) {
                        super.onSuccess(response);
                        // An empty body ends the flow with no listener call; the listener is only
                        // reached once a non-empty body arrives.
                        if (!TextUtils.isEmpty(response.getResponseText())) {
                            final String result = HttpJsonAdvertiseParser.parseBindInfo(response.getResponseText());
                            if (!TextUtils.isEmpty(result)) {
                                // parseBindInfo returns the marker "RESULT_CODE_REPEAT" for
                                // resultCode 19, the cashBackAmount text for code 0, and "" for
                                // everything else. This chain covers those three cases in that
                                // order.
                                if(result.equals("RESULT_CODE_REPEAT")){
                                    AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_vcoin_repeat");
                                    // The string resource lookup and the listener call are posted
                                    // to the main looper, so the listener always runs on the UI
                                    // thread in this method.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            String str = context.getResources().getString(ResourceProxy.getResource(context, "string", "com_lenovo_pop_vb_get_repeat"));
                                            listener.onFinished(false, str);
                                        }
                                    });
                                }else{
                                    AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_vcoin_success");
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            String str = context.getResources().getString(ResourceProxy.getResource(context, "string", "com_lenovo_pop_vb_get_success"));
                                            // The success resource is a format pattern; the server
                                            // amount is passed through SDKUtility.vToRNB before it
                                            // fills the placeholder.
                                            listener.onFinished(true, String.format(str, SDKUtility.vToRNB(result)));
                                        }
                                    });
                                }
                            } else {
                                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_vcoin_fail");
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String str = context.getResources().getString(ResourceProxy.getResource(context, "string", "com_lenovo_pop_vb_get_faile"));
                                        // In this branch result is empty, so the failure pattern
                                        // is formatted with "".
                                        listener.onFinished(false, String.format(str, result));
                                    }
                                });
                            }

                        }
                    }
                });
    }

    /**
     * 激活码接口 绑定账户、获取激活码
     *
     * @param authName  账号用户名
     */
    public static void getActiveCode(final Context context, String appid, String authName, String appAdwordId, final OnAuthenListener listener) {
        // Fetches an activation code. It signs appAdwordId and authName only, posts them to the
        // activation bind URL, and reports the outcome through toasts. On success it also places
        // the code on the clipboard.
        LogUtil.d(TAG, "getActiveCode start!");
        ParamMap3 map = new ParamMap3();
        map.put("appAdwordId", appAdwordId);
        map.put("authName", authName);
        String signstr = "";
        try {
            for (Map.Entry<String, String> entry : map.params.entrySet()) {
                signstr += entry.getKey().toString() + "=" + entry.getValue().toString() + "&";
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "getActiveCode start!" + e.getMessage());
        }
        // Uses the same double-MD5 scheme as changeVcoin, but always with the default key,
        // whatever server is configured.
        String key = "YOUR_SDK_ADWORD_KEY";
        String sign = ToolApi.md5UTF8(ToolApi.md5UTF8(signstr.substring(0, signstr.length() - 1) + key) + key);
        map.put("sign", sign);
        HttpClient.post(ServerConfig.UrlBuilder.getActivationBindUrl(context))
                .formBody(map)
                .enqueueWithCallback(new ResponseCallback<String>(String.class) {
                    @Override
                    public void onError(HttpResponse2 response) {
                        super.onError(response);
                    }

                    @Override
                    public void onSuccess(HttpResponse2 response) {
                        super.onSuccess(response);
                        if (!TextUtils.isEmpty(response.getResponseText())) {
                            final String result = HttpJsonAdvertiseParser.parseActiveCode(response.getResponseText());
                            // parseActiveCode yields "" for any resultCode other than 0, a null
                            // body, or unparsable JSON, and all of these land in the failure
                            // toast.
                            if (TextUtils.isEmpty(result)) {
                                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_active_fail");
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, ResourceProxy.getResource(context, "string", "com_lenovo_pop_active_get_faile"), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_active_success");
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The clipboard and the toast are touched inside the
                                        // main-looper Runnable. setText on
                                        // android.text.ClipboardManager replaces the clipboard
                                        // contents with the plain code.
                                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        cmb.setText(result);
                                        Toast.makeText(context, ResourceProxy.getResource(context, "string", "com_lenovo_pop_active_get_success"), Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }
                    }
                });
    }

    /**
     * 消息推送接口
     *
     * @param context   调接口需要
     * @param appid     appid
     * @param adwordid  广告位id
     * @param usserid   账号用户名
     * @param version   版本号
     */
    public static void getAdvertiseInfo(final Context context, String appid, String adwordid, String usserid, String version, final AdvertiseListener listener) {
        // Loads the ad list for one ad slot. It derives screentype from orientation, signs the
        // parameters, posts them to the adword URL and passes the parsed AdvertiseList to the
        // listener.
        LogUtil.d(TAG, "getAdvertiseInfo start!");
        String screentype = "0";
        // screentype is "1" only for an Activity in portrait. It stays "0" for landscape, for a
        // non-Activity context, and for an undefined orientation.
        if (context instanceof Activity) {
            int orintation = context.getResources().getConfiguration().orientation;
            if (orintation == Configuration.ORIENTATION_LANDSCAPE) {
                screentype = "0";
            } else if (orintation == Configuration.ORIENTATION_PORTRAIT) {
                screentype = "1";
            }
        }
        ParamMap3 map = new ParamMap3();
        map.put("adwordid", adwordid);
        map.put("adwordtype", "1");
        map.put("appid", appid);
        map.put("screentype", screentype);
        // userid is sent, and therefore signed, only when it is non-empty, so anonymous and
        // logged-in calls sign different strings.
        if (!TextUtils.isEmpty(usserid)) {
            map.put("userid", usserid);
        }
        map.put("version", version);
        String signstr = "";
        try {
            for (Map.Entry<String, String> entry : map.params.entrySet()) {
                signstr += entry.getKey().toString() + "=" + entry.getValue().toString() + "&";
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "getAdvertiseInfo start!" + e.getMessage());
        }
        String key = "YOUR_SDK_ADWORD_KEY";
        String sign = ToolApi.md5UTF8(ToolApi.md5UTF8(signstr.substring(0, signstr.length() - 1) + key) + key);
        map.put("sign", sign);
        LogUtil.d(TAG, "getAdvertiseInfo requestRetryHttp!");

        HttpClient.post(ServerConfig.UrlBuilder.getAdwordUrl(context))
                .formBody(map)
                .enqueueWithCallback(new ResponseCallback<String>(String.class) {
                    @Override
                    public void onError(HttpResponse2 response) {
                        super.onError(response);
                    }

                    @Override
                    public void onSuccess(HttpResponse2 response) {
                        super.onSuccess(response);
                        if (!TextUtils.isEmpty(response.getResponseText())) {
                            AdvertiseList req = HttpJsonAdvertiseParser.parseAdvertiseInfo(context, response.getResponseText());
                            // The listener runs on the HTTP callback thread, not through a
                            // main-looper Handler. It can receive null when parseAdvertiseInfo
                            // rejects the response, and it is skipped entirely when the body is
                            // empty.
                            listener.onCallBack(req);
                            if (req != null) {
                                LogUtil.d(TAG, "getAdvertiseInfo getinfo=" + (req.adlist != null ? req.adlist.size() : ""));
                            }
                        }
                    }
                });
    }

    /**
     * 消息推送接口
     * 为了调用消息推送接口，获取富文本
     *
     * @param context  调接口需要
     * @param appid    appid
     * @param userId  账号用户名
     * @param protocolversion 版本号
     */
    public static void getAdvertiseInfo_richtext(final Context context, String appid, String userId, String protocolversion, final AdvertiseListener listener) {
        // Rich-text variant of getAdvertiseInfo. It requests a fixed ad slot, takes screentype
        // from the Activity's requested orientation, and appends device fields after signing.
        LogUtil.d(TAG, "getAdvertiseInfo richtext start");
        String screentype = "0";
        if (context instanceof Activity) {
            // getRequestedOrientation returns an ActivityInfo screen-orientation constant, such as
            // 0 for landscape, 1 for portrait or -1 for unspecified. screentype can therefore be
            // "-1" or other values, unlike the 0/1 mapping in getAdvertiseInfo.
            screentype = String.valueOf(((Activity) context).getRequestedOrientation());
        }
        ParamMap3 map = new ParamMap3();
        map.put("adwordid", "1-2-6"); //默认1-2-6
        map.put("adwordtype", "1");
        map.put("appid", appid);
        map.put("screentype", screentype);
        if (!TextUtils.isEmpty(userId)) {
            map.put("userid", userId);
        }
        map.put("version", protocolversion);
        String signstr = "";
        try {
            for (Map.Entry<String, String> entry : map.params.entrySet()) {
                signstr += entry.getKey().toString() + "=" + entry.getValue().toString() + "&";
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "getAdvertiseInfo richtext start!" + e.getMessage());
        }
        String key = "YOUR_SDK_ADWORD_KEY";
        String sign = ToolApi.md5UTF8(ToolApi.md5UTF8(signstr.substring(0, signstr.length() - 1) + key) + key);
        map.put("sign", sign);
        // These device and SDK-version fields are added after the sign, so they are posted but not
        // covered by the signature.
        map.put("imei", DeviceInfo2.getImei(context));
        map.put("devicemodel", DeviceInfo2.getDeviceModel(context));
        map.put("devicebrand", DeviceInfo2.getDeviceBrand(context));
        map.put("systemversion", DeviceInfo2.getSystemVersion(context));
        map.put("sdkversion", "V3.2.3");

        HttpClient.post(ServerConfig.UrlBuilder.getAdwordUrl(context))
                .formBody(map)
                .enqueueWithCallback(new ResponseCallback<String>(String.class) {
                    @Override
                    public void onError(HttpResponse2 response) {
                        super.onError(response);
                    }

                    @Override
                    public void onSuccess(HttpResponse2 response) {
                        super.onSuccess(response);
                        if (!TextUtils.isEmpty(response.getResponseText())) {
                            AdvertiseList req = HttpJsonAdvertiseParser.parseAdvertiseInfo(context,
                                    response.getResponseText());

                            listener.onCallBack(req);
                            if (req != null) {
                                LogUtil.d(TAG, "getAdvertiseInfo richtext getinfo=" + (req.adlist != null ? req.adlist.size() : ""));
                            }
                        }
                    }
                });
    }

    /**
     * 消息推送接口
     * 为了调用消息推送接口，获取点击事件上传
     *
     * @param context  调接口需要
     * @param type 点击类型
     * @param noticeWordId 广告id
     */
    public static void sendAdvertiseInfo_event(final Context context, String type, String noticeWordId) {
        // Reports an ad click with its type and id. No signature is computed, and the response
        // body is not used.
        LogUtil.d(TAG, "sendAdvertiseInfo_event start");

        ParamMap3 map = new ParamMap3();
        map.put("type", type);
        map.put("noticeWordId", noticeWordId);

        HttpClient.post(ServerConfig.UrlBuilder.getAdwordOneUrl(context))
                .formBody(map)
                .enqueueWithCallback(new ResponseCallback<String>(String.class) {
                    @Override
                    public void onError(HttpResponse2 response) {
                        super.onError(response);
                    }

                    @Override
                    public void onSuccess(HttpResponse2 response) {
                        super.onSuccess(response);
                        if (!TextUtils.isEmpty(response.getResponseText())) {

                        }
                    }
                });
    }


}
