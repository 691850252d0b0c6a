/*
 * Payment product codes, each constant holding the lowercase string that getType returns for the
 * gateway.
 */
package com.lenovo.payplussdk.api;

/**
 * 支付网关的产品码：微信/支付宝的手机（H5）与扫码支付、微信代扣、神州付点卡
 */
public enum ProductCode {
    WX_MB("wx_mb"),
    WX_SC("wx_sc"),
    ALI_MB("ali_mb"),
    ALI_SC("ali_sc"),
    SZF("szf"),
    WX_DK_MB("wx_dk_mb"),
    WX_DK_SC("wx_dk_sc");

    private final String type;

    ProductCode(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
