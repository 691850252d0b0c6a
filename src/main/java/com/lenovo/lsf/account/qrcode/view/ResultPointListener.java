/*
 * Forwards each candidate point that the zxing decoder reports while scanning to a ViewfinderView,
 * which adds it to its synchronized point set.
 */
package com.lenovo.lsf.account.qrcode.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ResultPointListener implements ResultPointCallback {
    public final ViewfinderView view;

    public ResultPointListener(ViewfinderView view) {
        this.view = view;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        view.addPossibleResultPoint(point);
    }
}
