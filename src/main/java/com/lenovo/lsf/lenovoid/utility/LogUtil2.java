/*
 * Static wrappers that pass a tag and a message to android.util.Log at debug, info, error or
 * verbose level, keeping no state between calls.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.util.Log;

/**
 * Logging of the lenovoid packages, to logcat.
 */
public class LogUtil2 {

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null", so a null message is never passed
        // on to Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
