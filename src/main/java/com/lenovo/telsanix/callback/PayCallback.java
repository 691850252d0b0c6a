/*
 * Reports a payment. onError carries the raw HttpResponse2, while onPayFail and onSuccess carry
 * the ChargeOrder, with the PayResultBean added on success.
 */
package com.lenovo.telsanix.callback;

import com.lenovo.telsanix.bean.PayResultBean;

import app.cache.HttpResponse2;
import telsanix.sdk.request.ChargeOrder;

public interface PayCallback {
    public void onError(HttpResponse2 httpResponse2);

    public void onPayFail(ChargeOrder request);

    public void onSuccess(ChargeOrder request, PayResultBean resultBean);
}
