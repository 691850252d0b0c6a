package com.lenovo.lsf.gamesdk.oaid;

/**
 * Told when the device-ID init has succeeded.
 */
public interface InitAvatarCallBack {

    void initAvatarSuccess();
}
