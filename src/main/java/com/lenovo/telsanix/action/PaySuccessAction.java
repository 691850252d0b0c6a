/*
 * Single callback telling the receiver to close its activity after payment.
 */
package com.lenovo.telsanix.action;

/**
 * 支付成功后通知
 */
public interface PaySuccessAction {

    void onCloseActivity();
}
