/*
 * Keeps ad display state in one SharedPreferences file: the day last marked, an on/off switch that
 * defaults to on, and a JSON list of shown ad ids. today() gives the device's local date as eight
 * digits, and isMarkedToday compares it with the stored day, so the mark lapses at local midnight.
 * Every write uses commit, so it is on disk when the call returns.
 */
package sdk.game.core.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 广告本地展示记录：当天标记、广告总开关、已展示的广告 id（{"data":[{"adId":"…"}]}）
 */
public class AdShowRecord {
    public static final String PREFS_NAME = "ad_show_record";
    public static final String KEY_DAY = "day";
    public static final String KEY_ALL_AD_SHOW = "allAdShow";
    public static final String KEY_SHOWN_ADS = "shownAds";

    public final SharedPreferences prefs;

    public AdShowRecord(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * 今天是否已经做过标记
     */
    public boolean isMarkedToday() {
        // With nothing stored the default "" never equals the date, so a fresh install reads as
        // unmarked.
        return today().equals(prefs.getString(KEY_DAY, ""));
    }

    /**
     * 记下今天
     */
    public void markToday() {
        prefs.edit().putString(KEY_DAY, today()).commit();
    }

    /**
     * 清空全部记录
     */
    public void clearAll(Context context) {
        // Clearing also resets the switch to its default of on and drops the shown-ad list.
        prefs.edit().clear().commit();
    }

    public void setAllAdShow(boolean enabled) {
        prefs.edit().putBoolean(KEY_ALL_AD_SHOW, enabled).commit();
    }

    public boolean isAllAdShowEnabled() {
        return prefs.getBoolean(KEY_ALL_AD_SHOW, true);
    }

    /**
     * 把广告 id 加入已展示列表
     */
    public void recordAdShown(String adId) {
        try {
            String json = getShownAdJson();
            JSONObject root = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            JSONArray data = root.optJSONArray("data");
            if (data == null) {
                data = new JSONArray();
                root.put("data", data);
            }
            // An id is appended even if it is already listed, so showing ad "7" twice gives
            // {"data":[{"adId":"7"},{"adId":"7"}]}.
            data.put(new JSONObject().put("adId", adId));
            prefs.edit().putString(KEY_SHOWN_ADS, root.toString()).commit();
        } catch (Exception e) {
            // Stored text that is not valid JSON ends up here, and the new id is not saved.
            e.printStackTrace();
        }
    }

    public String getShownAdJson() {
        return prefs.getString(KEY_SHOWN_ADS, "");
    }
}
