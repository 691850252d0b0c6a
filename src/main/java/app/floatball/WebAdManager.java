/*
 * Fetches web ad data and keeps the local record of which ads were shown and whether ads are
 * allowed today. requestWebAd first runs the daily check in prepareAdData, then builds a signed
 * form request and answers the listener with either the result or no data. requestAdShowInfo hands
 * the shown-ad lookup to AdShowLoader on the task executor. Each method opens a new AdShowRecord
 * on the given context, so this enum holds no state of its own.
 */
package app.floatball;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.game.advertise.ToolApi;
import com.lenovo.game.bean.LeWebAdResult;
import com.lenovo.game.listener.WebAdListener;
import com.lenovo.game.userauth.UserAuthManager;
import com.lenovo.game.utility.SDKUtility;

import app.cache.HttpClient;
import app.cache.HttpResponse2;
import app.cache.ParamMap3;
import app.cache.Priority;
import app.cache.ResponseCallback;
import app.cache.TaskExecutor;

import sdk.game.core.helper.AdShowRecord;
import app.device.DeviceInfo2;
import sdk.game.core.helper.ServerConfig;

import java.util.Map;

/**
 * 网页广告的请求与本地展示记录管理
 */
public enum WebAdManager {
    INIT;

    /**
     * 判断是否可以请求数据
     *
     * @param context
     * @return true 可以，否则不可以
     */
    public boolean prepareAdData(Context context) {
        // Daily reset: the first call on a day with no day mark clears all records and
        // re-enables ads. So setAdShowEnabled(false) lasts only until then.
        AdShowRecord adShowRecord = new AdShowRecord(context);
        //如果尚未记录，就清空数据并重新设置
        boolean markedToday = adShowRecord.isMarkedToday();
        if (!markedToday) {
            adShowRecord.clearAll(context);
            adShowRecord.setAllAdShow(true);
            adShowRecord.markToday();
        }
        return adShowRecord.isAllAdShowEnabled();
    }

    /**
     * Same reset as the daily one, but unconditional: it clears records, re-enables ads and marks
     * today, whatever the day mark says.
     */
    public void initAdSdk(Context context) {
        AdShowRecord adShowRecord = new AdShowRecord(context);
        //清理
        adShowRecord.clearAll(context);
        adShowRecord.setAllAdShow(true);
        adShowRecord.markToday();
    }

    /**
     * 通过此接口设置是否可以显示广告点
     *
     * @param context
     * @param enabled 是否可被调用
     */
    public void setAdShowEnabled(Context context, boolean enabled) {
        AdShowRecord adShowRecord = new AdShowRecord(context);
        adShowRecord.setAllAdShow(enabled);
    }

    /**
     * Adds the id to the record that AdShowLoader later reads.
     */
    public void recordAdShown(Context context, String adId) {
        AdShowRecord adShowRecord = new AdShowRecord(context);
        adShowRecord.recordAdShown(adId);
    }

    /**
     * Returns at once; the answer arrives on the main thread from AdShowLoader.
     */
    public void requestAdShowInfo(Context context, String adId, WebAdListener listener) {
        TaskExecutor.getInstance().execute(Priority.HIGH, new AdShowLoader(this, context, adId, listener));
    }
    public void requestWebAd(final Context context, final WebAdListener listener) {
        // When ads are disabled for today, the request ends here with onNoWebAdData, before any
        // network call.
        boolean allAdShowEnabled = WebAdManager.INIT.prepareAdData(context);
        if (!allAdShowEnabled) {
            listener.onNoWebAdData();
            return;
        }

        // An Activity sends its requested orientation constant; any other context sends "0".
        String screenType = "0";
        if (context instanceof Activity) {
            screenType = String.valueOf(((Activity) context).getRequestedOrientation());
        }
        ParamMap3 paramMap = new ParamMap3();
        paramMap.put("adwordid", "1-2-6");
        paramMap.put("adwordtype", "1");
        paramMap.put("appid", SDKUtility.getAppID(context));
        paramMap.put("screentype", screenType); // 0是横屏  1是竖屏
        if (!TextUtils.isEmpty(UserAuthManager.getUserId(context)))
            paramMap.put("userid", UserAuthManager.getUserId(context));
        paramMap.put("version", "4");
        //sign
        String toBeSign = "";
        try {
            // Joins each entry as key=value& in the map's iteration order, such as
            // adwordid=1-2-6&adwordtype=1&...; the trailing & is cut off below.
            for (Map.Entry<String, String> param : paramMap.params.entrySet()) {
                toBeSign = toBeSign + param.getKey().toString() + "=" + param.getValue().toString() + "&";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        toBeSign = toBeSign.substring(0, toBeSign.length() - 1);

        // The signature hashes the joined string plus the key, then hashes that digest plus the
        // key again.
        String sign = ToolApi.md5UTF8(toBeSign + "YOUR_ADWORD_SIGN_KEY");
        sign = ToolApi.md5UTF8(sign + "YOUR_ADWORD_SIGN_KEY");
        paramMap.put("sign", sign);

        // Device fields and sdkversion are added after signing, so they are not part of the signed
        // string.
        paramMap.put("imei", DeviceInfo2.getImei(context));
        paramMap.put("devicemodel", DeviceInfo2.getDeviceModel(context));
        paramMap.put("devicebrand", DeviceInfo2.getDeviceBrand(context));
        paramMap.put("systemversion", DeviceInfo2.getSystemVersion(context));
        paramMap.put("sdkversion", "V3.2.3");

        HttpClient.post(ServerConfig.getAdwordUrl(context)).formBody(paramMap).enqueueWithCallback(new ResponseCallback<LeWebAdResult>(LeWebAdResult.class) {
            @Override
            public void onError(HttpResponse2<LeWebAdResult> response) {
                super.onError(response);
                listener.onNoWebAdData();
            }

            @Override
            public void onSuccess(HttpResponse2<LeWebAdResult> response) {
                LeWebAdResult webAdResult = null;
                // Only a non-empty body counts as data; a missing response body or an empty list
                // both end in onNoWebAdData.
                if (response.getData() != null) {
                    webAdResult = response.getData();
                    if (webAdResult.body != null && webAdResult.body.size() > 0) {
                        listener.onWebAdDataBack(webAdResult);
                        return;
                    }
                }
                listener.onNoWebAdData();
            }
        });
    }
}
