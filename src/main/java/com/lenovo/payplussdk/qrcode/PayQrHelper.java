/*
 * Single-instance enum that draws a payment URL as a QR bitmap and hands it to the shared
 * callback. Both request and callback must be set before generateQR runs, since it reads the
 * request's sizes and logo and calls onBackQR directly.
 */
package com.lenovo.payplussdk.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lenovo.payplussdk.api.TelsaNixCallBack;
import com.lenovo.payplussdk.api.ZXingUtils;
import com.lenovo.payplussdk.request.PayRequest;

public enum PayQrHelper {
    INIT;

    public PayRequest request;
    public TelsaNixCallBack callback;

    public final void generateQR(String url) {
        Bitmap qrBitmap, logo;
        logo = request.logoBitmap;
        // A request logo selects the logo variant, otherwise a plain code is drawn; both are sized
        // qrWidth by qrHeight.
        if (logo != null) {
            qrBitmap = ZXingUtils.createQRCodeWithLogo(url, request.qrWidth, request.qrHeight, logo);
        } else {
            qrBitmap = ZXingUtils.createQRImage(url, request.qrWidth, request.qrHeight);
        }
        callback.onBackQR(url, qrBitmap);
    }

    public static void openInBrowser(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), 200);
    }

}
