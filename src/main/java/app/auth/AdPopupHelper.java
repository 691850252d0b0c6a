/*
 * Opens ad screens from locally cached ad data, or tells the OnAuthenListener why none was opened.
 * showAdvertise and showLoginAds read the cache and check the ad's time window; showLoginAds also
 * checks a daily show cap. They then start QuiteActivity, FlexibleActivity or
 * AdvertisementActivity, and when isForce is set many failure paths still open a screen instead of
 * reporting. showRichTextAds runs two fetches on the UI thread, and showRichTextPopup chains it
 * into showLoginAds. Before each start the listener goes to the target activity through a static
 * setter, and the callbacks of one showLoginAds run share the static shown flag.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lenovo.game.advertise.AdvertiseInfo;
import com.lenovo.game.advertise.AdvertiseList;
import com.lenovo.game.advertise.AdvertiseManager;
import com.lenovo.game.advertise.AdvertiseServerApi;
import com.lenovo.game.advertise.LocalAdvertiseData;
import com.lenovo.game.advertise.ToolApi;
import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.listener.WebAdListener;
import com.lenovo.game.ui.AdvertisementActivity;
import com.lenovo.game.ui.FlexibleActivity;
import com.lenovo.game.ui.QuiteActivity;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.SDKUtility;

import app.floatball.FloatBallManager;
import app.floatball.WebAdManager;

import java.util.List;

public class AdPopupHelper {
    /**
     * Set false at the start of each showLoginAds rich-text pass and true once one of its
     * callbacks opens an ad. It is volatile so a write from any thread is seen by the others.
     */
    public volatile static boolean shown = false;
    public static boolean isShown(){
        return shown;
    }
    /**
     * If the cached ad is inside its window, QuiteActivity opens with advertisementcode and the
     * caller's isForce. Otherwise a forced call opens it with forceShow true, using code "5" in
     * every case except missing cache. An unforced call reports failure, except outside the
     * window, where nothing happens and the listener is not called.
     */
    public static void showAdvertise(final Context context, String advertisementcode, final OnAuthenListener oAuthenListener,boolean isForce) {
            try {
                AdvertiseList adData = LocalAdvertiseData.getAdData(context);
                if (adData != null) {
                    AdvertiseInfo item = adData.getAdvertiseItem(advertisementcode);
                    if (item != null) {
                        // The window is strict on both ends and uses ToolApi's UTC clock. With
                        // start 1000 and end 2000, a time of 1500 opens the ad, while 1000 or 2000
                        // falls to the else branch.
                        if (ToolApi.getUTCCurrentMillis() > item.getStartTime() && ToolApi.getUTCCurrentMillis() < item.getEndTime()) {
                            LogUtil.d("PopWindowApi", "1=data="+ item.getData().toString());
                            // The listener goes through QuiteActivity's static setter before the
                            // start, and each call overwrites the one set by the previous call.
                            QuiteActivity.setLisener(oAuthenListener);
                            Intent intent = new Intent(context,QuiteActivity.class);
                            intent.putExtra("adId", advertisementcode);
                            intent.putExtra("forceShow", isForce);
                            context.startActivity(intent);
                        } else {
                            if (isForce) {
                                LogUtil.d("PopWindowApi", "2");
                                QuiteActivity.setLisener(oAuthenListener);
                                Intent intent = new Intent(context,QuiteActivity.class);
                                intent.putExtra("adId", "5");
                                intent.putExtra("forceShow", true);
                                context.startActivity(intent);
                            }
                        }
                    } else {
                        if (isForce) {
                            LogUtil.d("PopWindowApi", "3");
                            QuiteActivity.setLisener(oAuthenListener);
                            Intent intent = new Intent(context,QuiteActivity.class);
                            intent.putExtra("adId", "5");
                            intent.putExtra("forceShow", true);
                            context.startActivity(intent);

                        } else {
                            oAuthenListener.onFinished(false, "图片下载失败");
                            AnalyticsDataHelper.trackEvent("gamesdk_activity","pop_quit_fail_photo");
                        }
                    }

                } else {
                    // With no cached data at all, this forced fallback keeps the requested code
                    // instead of using "5" like the others.
                    if (isForce) {
                        LogUtil.d("PopWindowApi", "4");
                        QuiteActivity.setLisener(oAuthenListener);
                        Intent intent = new Intent(context,QuiteActivity.class);
                        intent.putExtra("adId", advertisementcode);
                        intent.putExtra("forceShow", true);
                        context.startActivity(intent);
                    } else {
                        oAuthenListener.onFinished(false, "数据拉取失败");
                        AnalyticsDataHelper.trackEvent("gamesdk_activity","pop_quit_fail_data");
                    }

                }
            } catch (Exception e) {
                // Any exception from the cache read or the activity start lands here. A forced
                // call tries the start again with code "5", and a failure of that start propagates
                // out of this method.
                LogUtil.d("PopWindowApi", "advertise login success exception" + e);
                if (isForce) {
                    LogUtil.d("PopWindowApi", "5");
                    QuiteActivity.setLisener(oAuthenListener);
                    Intent intent = new Intent(context,QuiteActivity.class);
                    intent.putExtra("adId", "5");
                    intent.putExtra("forceShow", true);
                    context.startActivity(intent);
                } else {
                    if (oAuthenListener != null) {
                        oAuthenListener.onFinished(false, "调起弹窗失败");
                    }
                    AnalyticsDataHelper.trackEvent("gamesdk_activity","pop_quit_fail_pop");
                }
            }
    }

    /**
     * Returns the value it was given, not the previous flag.
     */
    public static boolean setShown(boolean shown) {
        AdPopupHelper.shown =shown;
        return shown;
    }
/**
 * The URL reaches FloatBallManager only when context is non-null and the URL is non-empty; other
 * input is ignored without a report.
 */
public static void startWebUrl(Context context, String WebUrl) {
        LogUtil.d("PopWindowApi", "MessageSDK: startWebUrl!");
        if (context != null && WebUrl != null && WebUrl.length() > 0) {
        LogUtil.d("PopWindowApi", "MessageSDK: is running out sdk!");
        FloatBallManager.INIT.startShowActivity(WebUrl);
        }
        }
/**
 * Shorthand for a showAdvertise call with the fixed code "5".
 */
public static void showPopup(Context context, OnAuthenListener oAuthenListener, boolean isForce) {
    showAdvertise(context,"5",oAuthenListener,isForce);
        }

/**
 * context must be an Activity, or the cast throws before anything is scheduled. On the UI thread
 * it fetches ad info for "1-2-5". Only if that succeeds and WebAdManager.prepareAdData returns
 * true does it fetch rich-text ads for "3". The listener is called only when that second fetch
 * succeeds, so every failure path ends with no callback.
 */
public static void showRichTextAds(final Context context, final OnAuthenListener
        oAuthenListener) {
final Activity activity = (Activity) context;

activity.runOnUiThread(new Runnable() {

    @Override
    public void run() {

        AdvertiseManager.getInstance().getAdvertiseInfo(context, SDKUtility.getAppID(context), "1-2-5", "1",
                new OnAuthenListener() {

                    @Override
                    public void onFinished(boolean isSuccessful, String errMsg) {
                        if (isSuccessful) {
                            if (WebAdManager.INIT.prepareAdData(context)) {
                            AdvertiseManager.getInstance().getAdvertiseInfo_richtext(context, SDKUtility.getAppID(context), "3",
                                    new OnAuthenListener() {
                                        @Override
                                        public void onFinished(boolean isSuccessful, String errMsg) {
                                            if (isSuccessful) {
                                                oAuthenListener.onFinished(isSuccessful,
                                                        errMsg);

                                            }
                                        }
                                    });
                            }
                        }
                    }
                });

    }
});

}
/**
 * Runs showRichTextAds and, only on its success, shows the login ads for code "2" with the given
 * listener and isForce. If the fetch fails, nothing is shown or reported.
 */
public static void showRichTextPopup(final Context context, String titleName, String htmlUrl, String buttonName, final OnAuthenListener oAuthenListener, final boolean isForce) {
    AdPopupHelper.showRichTextAds(context,new OnAuthenListener() {
        @Override
        public void onFinished(boolean isSuccessful, String errMsg) {
            if (isSuccessful) {
                LogUtil.d("PopWindowApi",
                        "popWindowForGameSDK==onFinished=popWindow");

                AdPopupHelper.showLoginAds(context,"2", oAuthenListener, isForce);

            }
        }
    });

}

/**
 * Two phases run in order within one call. First, each cached rich-text ad is offered through
 * AdvertisementActivity. Then the image ad for advertisementcode is checked against the daily cap
 * and its time window and opened in FlexibleActivity. A rich-text data failure is reported to the
 * listener, and the image phase still runs.
 */
public static void showLoginAds(final Context context, final String advertisementcode, final OnAuthenListener
        oAuthenListener, final boolean isForce) {
        try {
        {
        LogUtil.d("PopWindowApi", "hasshowvbadv == false!!!!");
        AdvertiseList adData_richtext = LocalAdvertiseData.getAdData_richtext(context);
        LogUtil.d("PopWindowApi", "002");
        // Null data, a null list and an empty list all take the failure branch.
        if (adData_richtext != null && adData_richtext.adlist != null && adData_richtext.adlist.size() > 0) {
        LogUtil.d("PopWindowApi", "003");
        final List<AdvertiseInfo> ads = adData_richtext.adlist;
        LogUtil.d("PopWindowApi", "004 = " + ads.size());
        // Reset before the loop so a flag left true by an earlier run does not block every ad in
        // this one.
        setShown(false);
        for (final AdvertiseInfo advertise : ads) {
        WebAdManager.INIT.requestAdShowInfo(context, advertise.getAppAdwordId(), new WebAdListener() {
            @Override
            public void isAdShowed(boolean isAdShowed) {
                // Opens this ad only if WebAdManager reports it was not shown before and no
                // earlier callback in this run has opened one.
                if (!isAdShowed && !isShown()) {
                        Intent intent = new Intent();
                    intent.putExtra("advid", advertise.getAppAdwordId());
                    intent.putExtra("titlename", advertise.getTitleName());
                    intent.putExtra(
                            "content",
                            advertise.getHtml());
                    intent.putExtra("buttonname", advertise.getButtonName());
                    intent.putExtra("isshowbutton", advertise.getShowButton());
                    intent.putExtra("weburl", advertise.getWebUrl());
                    intent.setClass(context,
                            AdvertisementActivity.class);
                    context.startActivity(intent);
                    // The display event and the shown record are written only for the ad actually
                    // opened.
                    AdvertiseServerApi.sendAdvertiseInfo_event(context,
                            "0", advertise.getAppAdwordId());
                    WebAdManager.INIT.recordAdShown(context, advertise.getAppAdwordId());
                    // Set after the start so the remaining callbacks in this run skip their ads.
                    setShown(true);
                }
            }
        });
        }
        } else {
        if (oAuthenListener != null) {
        oAuthenListener.onFinished(false, "数据拉取失败");
        }
        AnalyticsDataHelper.trackEvent("gamesdk_activity","pop_login_fail_data");

        }

        LogUtil.d("PopWindowApi", "01" + isForce);
        // The image phase reads a separate cache from the rich-text list. The three counters
        // logged below drive the daily cap check.
        AdvertiseList adData = LocalAdvertiseData.getAdData(context);

        LogUtil.d("PopWindowApi", "02");
        LogUtil.d(
        "PopWindowApi",
        "AlreadyShowTime(context)="
        + SDKUtility.getAlreadyShowTime(context));
        LogUtil.d(
        "PopWindowApi",
        "AdShowTime(context)="
        + SDKUtility.getAdShowTime(context));
        LogUtil.d("PopWindowApi",
        "NeedShowTime(context)="
        + SDKUtility.getNeedShowTime(context));

        if (adData != null) {
        LogUtil.d("PopWindowApi", "03");

        AdvertiseInfo item = adData.getAdvertiseItem(advertisementcode);

        if (item == null) {
        LogUtil.d("PopWindowApi", "item == null");
        }

        // Daily cap: the shown count is at or above the needed count on the same day as the last
        // show. Then the image ad is not opened.
        if (SDKUtility.getAlreadyShowTime(context) >= SDKUtility
        .getNeedShowTime(context)
        && SDKUtility.isSameDayOfMillis(
        System.currentTimeMillis(),
        SDKUtility.getAdShowTime(context))) {
        LogUtil.d("PopWindowApi", "同一天只显示3次");

        if (oAuthenListener != null) {
        oAuthenListener.onFinished(false, "同一天只显示3次");
        }
        // isForce does not bypass the cap; forced calls return here too.
        return;

        } else if (!SDKUtility.isSameDayOfMillis(System
        .currentTimeMillis(), SDKUtility
        .getAdShowTime(context))) {
        // Reached only when the last show was not today, because the cap branch needs the same
        // day. Example: with needed 3 and shown 3, a last show today returns at the cap, and a
        // last show yesterday clears and continues. Shown 2 with a last show today matches neither
        // branch and continues.
        SDKUtility.clearAdShowTime(context);
        if (SDKUtility.getNeedShowTime(context) == 0) {
        LogUtil.d("PopWindowApi", "同一天只显示0次");
        if (oAuthenListener != null) {
        oAuthenListener.onFinished(false, "同一天只显示0次");
        }
        return;

        }

        }

        LogUtil
        .d("PopWindowApi",
        "07:"
        + ToolApi.getUTCCurrentMillis()
        + " -- "
        + item.getStartTime()
        + " -- "
        + ToolApi.getUTCCurrentMillis()
        + " -- "
        + item.getEndTime());
        // Same strict window as in showAdvertise. Inside it, FlexibleActivity gets the image URL,
        // the requested code and the caller's isForce.
        if (ToolApi.getUTCCurrentMillis() > item.getStartTime()
        && ToolApi.getUTCCurrentMillis() < item
        .getEndTime()) {
        LogUtil.d("PopWindowApi", "071");
        FlexibleActivity.setLisener(oAuthenListener);
        Intent intent = new Intent(context, FlexibleActivity.class);
        intent.putExtra("imageUri", item.getImageUrl());
        intent.putExtra("adId", advertisementcode);
        intent.putExtra("forceShow", isForce);
        context.startActivity(intent);
        } else {
        // Outside the window, a forced call still opens the image ad and an unforced one reports
        // failure.
        if (isForce) {
        LogUtil.d("PopWindowApi", "072");
        FlexibleActivity.setLisener(oAuthenListener);
        Intent intent = new Intent(context,
        FlexibleActivity.class);
        intent.putExtra("adId", advertisementcode);
        intent.putExtra("imageUri", item.getImageUrl());
        intent.putExtra("forceShow", isForce);
        context.startActivity(intent);

        } else {
        LogUtil.d("PopWindowApi", "073");
        if (oAuthenListener != null) {
        oAuthenListener.onFinished(false, "图片下载失败");
        }
        AnalyticsDataHelper.trackEvent("gamesdk_activity","pop_login_fail_photo");
        }
        }

        } else {
        // With no image cache, a forced call opens FlexibleActivity without an imageUri extra.
        if (isForce) {
        LogUtil.d("PopWindowApi", "4");
        FlexibleActivity.setLisener(oAuthenListener);
        Intent intent = new Intent(context, FlexibleActivity.class);
        intent.putExtra("adId", advertisementcode);
        intent.putExtra("forceShow", isForce);
        context.startActivity(intent);
        } else {
        LogUtil.d("PopWindowApi", "5");
        if (oAuthenListener != null) {
        oAuthenListener.onFinished(false, "数据拉取失败");
        }
        AnalyticsDataHelper.trackEvent("gamesdk_activity","pop_login_fail_data");
        }

        }

        }
        } catch (Exception e) {
        LogUtil.d("PopWindowApi", "advertise login success exception"
        + e);
        // A forced call falls back to code "2" whatever advertisementcode was, and a start failure
        // here propagates to the caller.
        if (isForce) {
        LogUtil.d("PopWindowApi", "5");
        FlexibleActivity.setLisener(oAuthenListener);
        Intent intent = new Intent(context, FlexibleActivity.class);
        intent.putExtra("adId", "2");
        intent.putExtra("forceShow", isForce);
        context.startActivity(intent);
        } else {
        if (oAuthenListener != null) {
        oAuthenListener.onFinished(false, "调起弹窗失败");
        }
        AnalyticsDataHelper.trackEvent("gamesdk_activity","pop_login_fail_pop");
        }

        }
        }

}
