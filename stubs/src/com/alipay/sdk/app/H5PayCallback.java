package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * Stand-in for the Alipay app SDK's callback of an intercepted H5 payment (com.alipay.sdk, not
 * used from Maven here): it receives the payment's result.
 */
public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}
