package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

/**
 * Stands in for the settings that the companion account app (com.lenovo.lsf / com.lenovo.lsf.user)
 * hands to the SDK. That app is not installed here, so there are no settings: load gives null,
 * which its callers take as "no settings loaded".
 */
public class LenovoSetLoader {

    public static LenovoSetBean load(Context context) {
        return null;
    }
}
