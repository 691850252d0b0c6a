/*
 * A single callback through which a ChargeOrder is handed over to start payment.
 */
package com.lenovo.telsanix.callback;

import telsanix.sdk.request.ChargeOrder;

public interface DoPayCallback {
    public void doStartPay(ChargeOrder request);

}
