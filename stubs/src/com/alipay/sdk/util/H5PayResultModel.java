package com.alipay.sdk.util;

/**
 * Stand-in for the Alipay app SDK's result of an H5 payment (com.alipay.sdk, not used from Maven
 * here): the result code and the merchant page to return to.
 */
public class H5PayResultModel {
    private final String resultCode;
    private final String returnUrl;

    public H5PayResultModel(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
