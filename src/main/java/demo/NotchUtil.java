package demo;

import android.app.Activity;
import android.util.DisplayMetrics;

public class NotchUtil {

    /**
     * True for full-screen (18:9 and taller) displays, which carry a notch or punch hole.
     */
    public static boolean isFullScreen(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        return shortSide > 0 && (float) longSide / shortSide >= 2.0f;
    }
}
