package com.lenovo.payplussdk.api;

import android.graphics.Bitmap;

import com.lenovo.payplussdk.bean.RechargeBean;

import java.util.List;

public abstract class TelsaNixCallBack {

    /**
     * @param orderId
     * @param rechangeInfo
     */
    public void onSzfRechange(String orderId, List<RechargeBean> rechangeInfo) {
    }

    ;

    /**
     * @param orderId
     * @param type
     * @param errInfo
     */
    public void onSucess(String orderId, String type, String errInfo) {
    }

    /**
     * 扫码支付的回调
     *
     * @param codeUrl
     * @param bmp
     */
    public void onBackQR(String codeUrl, Bitmap bmp) {
    }

    /**
     * 失败
     *
     * @param orderId
     * @param code
     * @param msg
     */
    public void onFailed(String orderId, String code, String msg) {
    }

    ;
}
