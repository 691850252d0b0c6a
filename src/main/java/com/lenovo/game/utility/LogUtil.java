/*
 * Forwards SDK log calls to Android logcat at debug, info and error levels. The one-argument forms
 * use the fixed TAG, and the others take a tag from the caller. Every message passes through
 * String.valueOf, so a null message is logged as the text "null" instead of being passed to Log as
 * null.
 */
package com.lenovo.game.utility;

import android.util.Log;

/**
 * SDK 日志，写到 logcat。只给消息时用 TAG 作标签
 */
public class LogUtil {
    public static final String TAG = "LenovoGameSdk";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
