/*
 * Writes info and error lines to android.util.Log under the fixed tag calvevia_sdk, through the
 * one shared instance that dev() returns.
 */
package com.calvevia.sdk.log;

import android.util.Log;

public class Logger {

    private static final Logger dev = new Logger("calvevia_sdk");
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger dev() {
        return dev;
    }

    public void i(String msg) {
        Log.i(tag, msg);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }
}
