/*
 * Keeps the stored ad list in step with the server. getAdvertiseInfo loads the stored list into
 * oldlist, asks AdvertiseServerApi for the slots named in adid, and in the callback merges each
 * requested slot through UpdateAdvertiseList, which saves through LocalAdvertiseData after each
 * change; it then parses app data for slots "5" and "7" and posts onFinished(true) to the main
 * thread. getAdvertiseInfo_richtext stores the rich-text list as received. Without a network both
 * report onFinished(false) at once.
 */
package com.lenovo.game.advertise;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.userauth.UserAuthManager;
import com.lenovo.game.utility.LogUtil;

/**
 * 公司广告管理类
 * 
 */
public class AdvertiseManager {
    public static final String TAG = "advsertise";

    public static AdvertiseManager instance;
    /**
     * Working copy of the stored list: reloaded at the start of each networked getAdvertiseInfo
     * call, merged or replaced in its callback, and set to null when the server returns an empty
     * list.
     */
    public AdvertiseList oldlist = null;

    public AdvertiseManager() {
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two instances.
     */
    public synchronized static AdvertiseManager getInstance() {
        if (instance == null) {
            instance = new AdvertiseManager();
        }
        return instance;
    }

    public void getAdvertiseInfo(final Context context, String game_code, final String adid,
                                 String version,final OnAuthenListener listener) {
        if (ToolApi.hasNetwork(context)) {
            LogUtil.d(TAG, "adv manger ! getAdvertiseInfo=" + adid);
            oldlist = LocalAdvertiseData.getAdData(context);

            AdvertiseServerApi.getAdvertiseInfo(context, game_code, adid,
                    UserAuthManager.getUserId(context), version,
                    new AdvertiseListener() {
                        @Override
                        public void onCallBack(AdvertiseList infolist) {
                            if (infolist != null) {

                                LogUtil.d(TAG, "1=1");
                                // Three outcomes: entries plus a cache merge slot by slot; entries
                                // with no cache take the server list whole; an empty server list
                                // is stored and the cache dropped. A null infolist changes nothing
                                // here.
                                if (infolist.adlist.size() > 0) {
                                    if (oldlist != null) {
                                        LogUtil.d(TAG, "adid=" + adid);
                                        // Slots are picked by substring in the order 2, 5, 1, 6,
                                        // 7: adid "7,2" merges slot 2 then slot 7, and text such
                                        // as "12" selects both 1 and 2.
                                        if (adid.contains("2")) {
                                            UpdateAdvertiseList(context,
                                                    "2", oldlist, infolist);
                                        }
                                        if (adid.contains("5")) {
                                            UpdateAdvertiseList(context,
                                                    "5", oldlist, infolist);
                                        }
                                        if (adid.contains("1")) {
                                            UpdateAdvertiseList(context,
                                                    "1", oldlist, infolist);
                                        }
                                        if (adid.contains("6")) {
                                            UpdateAdvertiseList(context,
                                                    "6", oldlist, infolist);
                                        }
                                        if (adid.contains("7")) {
                                            UpdateAdvertiseList(context,
                                                    "7", oldlist, infolist);
                                        }
                                    } else {
                                        // odlist 为空，说明是第一次获取广告数据，可以直接设置
                                        LogUtil.d(TAG, "2=1");
                                        // The server list is adopted as it is, including slots
                                        // that adid did not name.
                                        oldlist = infolist;
                                        LocalAdvertiseData.setAdData(context,
                                                oldlist);
                                    }
                                } else {
                                    // 没有数据返回，可以直接清空数据,不管老数据是什么
                                    LogUtil.d(TAG, "3=1");
                                    LocalAdvertiseData.setAdData(context,
                                            infolist);
                                    // Set to null after storing, so the parsing step below is
                                    // skipped.
                                    oldlist = null;
                                }

                            }
                            // Runs whenever a cache exists, even when the server returned null, so
                            // cached slot "5" and "7" data is parsed again on each such call.
                            if (oldlist != null) {
                                // 解析广告应用数据
                                AdvertiseInfo it = oldlist
                                        .getAdvertiseItem("5");
                                if (it != null && !TextUtils.isEmpty(it.getData())) {
                                    HttpJsonAdvertiseParser.parseAdvertiseAppInfo(it.getData());

                                }
                                it = oldlist.getAdvertiseItem("7");
                                if (it != null && !TextUtils.isEmpty(it.getData())) {
                                    HttpJsonAdvertiseParser.parseAdvertiseAppInfo(it.getData());

                                }
                            }
                            // 广告请求完成，在主线程通知回调
                            if (listener != null) {
                                // Posted to the main looper so the listener runs on the UI thread
                                // whichever thread delivers the server callback; it reports true
                                // once the callback arrives, whatever the list held.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFinished(true, "");
                                    }
                                });
                            }

                        }
                    });
        } else {
            // 无网络连接
            LogUtil.d(TAG, "网络连接失败=");
            // Called directly on the caller's thread, unlike the success path, which posts to the
            // main thread.
            if (listener != null) {
                listener.onFinished(false, "网络连接失败");
            }
        }

    }

    /**
     * Fetches the rich-text ad list and hands it to setAdData_richtext as received, with no merge
     * against oldlist; network and listener handling match getAdvertiseInfo.
     */
    public void getAdvertiseInfo_richtext(final Context context,
                                          String game_code, String version,final OnAuthenListener listener) {
        if (ToolApi.hasNetwork(context)) {
            AdvertiseServerApi.getAdvertiseInfo_richtext(context, game_code,
                    UserAuthManager.getUserId(context), version,
                    new AdvertiseListener() {
                        @Override
                        public void onCallBack(AdvertiseList infolist) {
                            LocalAdvertiseData
                                    .setAdData_richtext(context, infolist);
                            // 广告请求完成，在主线程通知回调
                            if (listener != null) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFinished(true, "");
                                    }
                                });
                            }
                        }
                    });
        } else {
            // 无网络连接
            LogUtil.d(TAG, "网络连接失败=");
            if (listener != null) {
                listener.onFinished(false, "网络连接失败");
            }
        }

    }

    /**
     * Merges one slot of infolist into odlist and saves odlist after every change. A slot new on
     * the server is added; one missing from the server is removed; otherwise the entry is replaced
     * when either adwordtype is null or they differ, then for slot "2" when loginAdType differs,
     * then when either version is null or the old version is lower.
     */
    private void UpdateAdvertiseList(Context context, String Adid, AdvertiseList odlist,
                                     AdvertiseList infolist) {
        AdvertiseInfo oldit = odlist.getAdvertiseItem(Adid);
        AdvertiseInfo newit = infolist.getAdvertiseItem(Adid);
        if (oldit == null || newit == null) {
            // When the slot is absent from both lists, the else-if branch still runs a removal
            // that finds nothing and saves.
            if (oldit == null && newit != null) {
                // 说明该广告是新增加的，可以把新广告直接放在原来的广告栏目中
                LogUtil.d(TAG, "0=7");
                odlist.AddAdvertiseItem(newit);
                LocalAdvertiseData.setAdData(context, odlist);
            } else if (newit == null) {
                // 远程服务器返回的广告为空，说明清空广告
                LogUtil.d(TAG, "0=8");
                odlist.RemoveAdvertiseItem(Adid);
                LocalAdvertiseData.setAdData(context, odlist);
            }

        } else if (oldit.getAdWordType() == null
                || newit.getAdWordType() == null
                || oldit.getAdWordType().compareToIgnoreCase(
                newit.getAdWordType()) != 0) {
            LogUtil.d(TAG, "0=6");
            odlist.UpdateAdvertiseItem(Adid, newit);
            LocalAdvertiseData.setAdData(context, odlist);
        } else {
            // 广告类型相同的情况下，旧版本号不低于新版本号时不需要更新，否则更新
            if (Adid != "2") {
                // Versions are parsed with Integer.valueOf: old "3" and new "5" gives 3 < 5, so
                // the entry is replaced, while old "5" and new "5" keeps the cached one.
                if (oldit.getVersion() == null
                        || newit.getVersion() == null
                        || Integer.valueOf(oldit.getVersion()) < Integer
                        .valueOf(newit.getVersion())) {
                    LogUtil.d(TAG, "0=2");
                    odlist.UpdateAdvertiseItem(Adid, newit);
                    LocalAdvertiseData.setAdData(context, odlist);
                } else {
                    LogUtil.d(TAG, "0=1");
                }
            } else {
                // 针对2号广告，通过比较广告类型确定是否更新广告
                if (oldit.getLoginAdType() != newit.getLoginAdType()) {
                    // For slot "2" a changed loginAdType replaces the entry before any version
                    // comparison.
                    LogUtil.d(TAG, "0=3");
                    odlist.UpdateAdvertiseItem(Adid, newit);
                    LocalAdvertiseData.setAdData(context, odlist);
                } else {
                    // 登录广告类型相同时，比较版本号
                    if (oldit.getVersion() == null
                            || newit.getVersion() == null
                            || Integer.valueOf(oldit.getVersion()) < Integer
                            .valueOf(newit.getVersion())) {
                        LogUtil.d(TAG, "0=5");
                        odlist.UpdateAdvertiseItem(Adid, newit);
                        LocalAdvertiseData.setAdData(context, odlist);
                    } else {
                        LogUtil.d(TAG, "0=4");
                    }
                }
            }
        }
    }

}
