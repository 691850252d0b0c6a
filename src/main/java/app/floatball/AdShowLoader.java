/*
 * Background task that answers whether one ad id is among the locally recorded shown ads. It reads
 * the stored JSON and posts either AdShownNotifier, which does the membership test, or
 * AdNotShownNotifier to the main looper, so the listener hears the answer on the main thread.
 */
package app.floatball;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lenovo.game.bean.AdShowInfo;
import com.lenovo.game.listener.WebAdListener;

import app.cache.JsonUtils;

import sdk.game.core.helper.AdShowRecord;

import java.util.List;

/**
 * 读取本地展示记录，在主线程回调该广告是否已展示
 */
public class AdShowLoader implements Runnable {
    public final Context context;
    public final WebAdListener listener;
    public final String adId;
    public AdShowLoader(WebAdManager webAdManager, Context context, String adId, WebAdListener listener) {
        this.context = context;
        this.adId = adId;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            AdShowRecord adShowRecord = new AdShowRecord(context);
            String shownAdJson = adShowRecord.getShownAdJson();
            // An empty or missing record means nothing has been shown yet, so the answer is false.
            if (!TextUtils.isEmpty(shownAdJson)) {
                AdShowInfo adShowInfo = JsonUtils.fromJson(AdShowInfo.class, shownAdJson);
                List<AdShowInfo.AdShowBean> datas = adShowInfo.datas;
                if (datas != null && datas.size() > 0) {
                    // Only the id is filled in, so the match in AdShownNotifier depends on how
                    // AdShowBean defines equality.
                    final AdShowInfo.AdShowBean adShowBean = new AdShowInfo.AdShowBean(adId);
                    new Handler(Looper.getMainLooper()).post(new AdShownNotifier(this, datas, adShowBean));
                    return;
                }
            }
            new Handler(Looper.getMainLooper()).post(new AdNotShownNotifier(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
