/*
 * Single-instance entry point that starts a payment once a checkout URL is known. Callers assign
 * the public callback first, then call launch with the request and URL. The request's product code
 * picks the route: H5 codes open PayH5Activity with the callback, and QR codes render the URL as a
 * bitmap and hand it straight to the callback.
 */
package com.lenovo.payplussdk.launcher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lenovo.payplussdk.api.PayH5Activity;
import com.lenovo.payplussdk.api.TelsaNixCallBack;
import com.lenovo.payplussdk.api.ProductCode;
import com.lenovo.payplussdk.api.ZXingUtils;
import com.lenovo.payplussdk.util.LoadingDialog;
import com.lenovo.payplussdk.request.PayRequest;

public enum PayLauncher {

    INIT;

    /**
     * Must be assigned before launch: the QR branch calls it directly and the H5 branch passes it
     * on.
     */
    public TelsaNixCallBack callback;
    public PayRequest request;

    public final void launch(final Activity activity, final PayRequest request, String curl) {

        this.request = request;
        // The dialog is shown for every product code; a code matching none of the branches below
        // does nothing further.
        LoadingDialog.show();

        String code = request.getProductCode();

        if (TextUtils.equals(code, ProductCode.WX_MB.getType())) {

            startH5(activity, curl);
        }
        if (TextUtils.equals(code, ProductCode.WX_DK_MB.getType())) {
            startH5(activity, curl);
        }

        if (TextUtils.equals(code, ProductCode.WX_SC.getType())
                || TextUtils.equals(code, ProductCode.WX_DK_SC.getType())) {

            Bitmap bitmap;
            // Width and height come from qeCodeSize and stay 0 if it was never called.
            if (request.logoBitmap != null) {
                bitmap = ZXingUtils.createQRCodeWithLogo(curl, request.qrWidth, request.qrHeight, request.logoBitmap);
            } else {
                bitmap = ZXingUtils.createQRImage(curl, request.qrWidth, request.qrHeight);
            }

            callback.onBackQR(curl, bitmap);
        }
    }

    /**
     * Reads the request stored by launch, so it only works after launch has set it.
     */
    private void startH5(Activity activity, String curl) {
        PayH5Activity.setPlusCallBack(callback);
        PayH5Activity.startActivity(activity, request.getProductCode(), request.getOrderId(), curl);
    }

}
