/*
 * Callback contract through which a fragment hands pay, QR charge, charge, coupon-list and
 * return-to-game events to its hosting activity; the three onBackGame flags carry the outcome.
 */
package com.lenovo.telsanix.action;

import com.lenovo.telsanix.bean.VoucherBean;

import telsanix.sdk.request.ChargeOrder;

/**
 * 用于 activity 与 frg 支付事件的回调通知
 */
public interface PayFrgAction {

    /**
     * 支付
     */
    public void onDoPay(ChargeOrder chargeOrder);
    /**
     * 扫码
     */
    public void onDoQrCharge();
    /**
     * 充值
     */
    public void onDoCharge(ChargeOrder chargeOrder);

    /**
     * 打开代金券列表
     */
    public void onShowCouponLists();

    public void onBackGame(boolean paySuccess, boolean refreshBalance, boolean payError);

    public void onBackCoupon(VoucherBean voucherBean);
}
