package com.lenovo.lsf.gamesdk.oaid;

import android.app.Activity;

/**
 * Stand-in for the device-ID (OAID) helper, a vendor library that can't be had here: there is no
 * device-ID service to ask, so init reports success at once, as the helper does once the ID is read.
 */
public enum LeDeviceBiz {
    INIT;

    public void initDeviceId(Activity activity, InitAvatarCallBack callBack) {
        if (callBack != null) {
            callBack.initAvatarSuccess();
        }
    }
}
