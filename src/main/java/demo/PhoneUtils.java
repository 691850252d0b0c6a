package demo;

import android.app.Activity;
import android.content.Context;

import com.calvevia.xieyi.FirstActivityBase;
import com.lenovo.game.utility.SDKUtility;

/**
 * Device and player state that JSBridge reports to the game. The battery and network fields are
 * kept current by MainActivity's receivers.
 */
public class PhoneUtils {

    public static int batteryValue = 0;
    public static int batteryMax = 100;
    public static int netWorkType = -1;

    private static final String PREFS = "phone_utils";
    private static final String AGREEMENT_READ = "agreement_read";

    public static int getStatusBarHeight(Activity activity) {
        return SDKUtility.getStatusBarHeight(activity);
    }

    public static boolean getAgreementStatus(Activity activity) {
        return FirstActivityBase.isAgreed(activity);
    }

    public static boolean getAgreementReadStatus(Activity activity) {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(AGREEMENT_READ, false);
    }

    /**
     * JS passes the status as text: "true" or "1" means read.
     */
    public static void setAgreementReadStatus(Activity activity, String value) {
        boolean read = "true".equalsIgnoreCase(value) || "1".equals(value);
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(AGREEMENT_READ, read).commit();
    }

    public static boolean isEmulator(Activity activity) {
        return SDKUtility.isEmulator(activity);
    }

    /**
     * Reads back what JSBridge.upDateNoticeLastTime stored for "uid_time": its key is every piece
     * before the last "_" joined without separators, so the uid's own "_" are dropped too.
     */
    public static String getNoticeLastUpdateTime(Context context, String uid) {
        return context.getSharedPreferences("gameNoticeTime", Context.MODE_PRIVATE).getString(uid.replace("_", ""), "");
    }
}
