package com.lenovo.telsanix.action;

/**
 * 用于 activity 支付结果回调
 */

public interface PayActivityAction {

    /**
     * 支付回调
     */
    public void onPayResult(int resultCode, String signValue, String resultInfo);
}
