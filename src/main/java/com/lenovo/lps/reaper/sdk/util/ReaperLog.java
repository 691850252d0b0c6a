/*
 * Thin wrappers over android.util.Log: log writes at info level, or at warning level with a
 * throwable, and debug writes at debug level, with Reaper as the default tag.
 */
package com.lenovo.lps.reaper.sdk.util;

import android.util.Log;

/**
 * 统计SDK的日志输出
 */
public class ReaperLog {
	public static final String TAG = "Reaper";

	public static void log(String tag, String msg) {
		// String.valueOf turns a null message into "null", which Log accepts where a null message
		// would not be.
		Log.i(tag, String.valueOf(msg));
	}

	public static void log(String tag, String msg, Throwable tr) {
		Log.w(tag, String.valueOf(msg), tr);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
