package com.lenovo.lsf.account.qrcode.camera;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Stands in for the QR scanner's camera manager (the device's camera is not here): it gives the
 * framing rectangle the viewfinder draws around, a square of 5/8 of the screen width in the
 * middle of the screen, as the camera preview would.
 */
public final class CameraManager {
    private static final CameraManager INSTANCE = new CameraManager();

    public static CameraManager get() {
        return INSTANCE;
    }

    public Rect getFramingRect() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int size = metrics.widthPixels * 5 / 8;
        int left = (metrics.widthPixels - size) / 2;
        int top = (metrics.heightPixels - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }
}
