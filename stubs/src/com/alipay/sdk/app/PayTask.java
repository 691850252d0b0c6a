package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay app SDK's PayTask (com.alipay.sdk, not used from Maven here). The real
 * one takes an Alipay H5 cashier URL over into the Alipay app and later reports the payment
 * through the callback. There is no Alipay app here: no URL is taken over, the page keeps loading
 * in the WebView, and no payment is made.
 */
public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return whether the URL was taken over (never, here); the callback is then not called
     */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        return false;
    }
}
