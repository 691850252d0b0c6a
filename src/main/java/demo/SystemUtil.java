/*
 * Static read-outs of the device's brand, model, Android release and per-app memory class. Each is
 * read fresh on every call, and no state is kept.
 */
package demo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class SystemUtil {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The memory the system gives this app, in MB.
     */
    public static int getAppMemory(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is the heap limit in megabytes for a standard app on this device.
        return manager.getMemoryClass();
    }
}
