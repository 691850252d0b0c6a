package com.lenovo.api;

/**
 * 支付结果回调：resultCode 1001 成功，1002 失败；signValue 为 "cp订单号&结果码"，resultInfo 为
 * "appId&商品ID&cp订单号"
 */
public interface IPayResultCallback {

    public void onPayResult(int resultCode, String signValue, String resultInfo);
}
