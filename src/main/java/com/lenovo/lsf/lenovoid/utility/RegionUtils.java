package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

import java.util.Locale;

/**
 * Region of the device: outside mainland China the overseas account server is used.
 */
public class RegionUtils {

    public static boolean isOverseas(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && !"CN".equalsIgnoreCase(locale.getCountry());
    }
}
