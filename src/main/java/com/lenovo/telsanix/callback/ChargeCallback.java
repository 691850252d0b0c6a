/*
 * Callback for a charge attempt: a bare error, or a failed or successful ChargeOrder.
 */
package com.lenovo.telsanix.callback;

import telsanix.sdk.request.ChargeOrder;

public interface ChargeCallback {

    public void onError();

    public void onFailed(ChargeOrder order);

    public void onSuccess(ChargeOrder order);
}
