/*
 * Fluent builder for a payment: each setter stores one string under a fixed key in the shared map
 * and returns this, and each getter reads the same key back. QR rendering options stay in plain
 * fields outside the map and are read by PayLauncher. Setters declared here return PayRequest, so
 * a chain started on a subclass loses access to that subclass's own setters.
 */
package com.lenovo.payplussdk.request;

import android.graphics.Bitmap;

import com.lenovo.payplussdk.api.TelsaNixClient;

/**
 * Request
 */
public class PayRequest extends BaseRequest {

    /**
     * Optional; when set, PayLauncher draws the QR code with this logo instead of a plain one.
     */
    public Bitmap logoBitmap;
    /**
     * QR dimensions handed to the QR generator; 0 until qeCodeSize is called.
     */
    public int qrWidth;
    public int qrHeight;

    public PayRequest(TelsaNixClient client) {
        super(client);
    }

    public PayRequest mchId(String id) {
        params.put("mchId", id);
        return this;
    }

    public PayRequest appId(String id) {
        params.put("appId", id);
        return this;
    }

    /**
     * This value picks the route in PayLauncher.launch, so it must match one of the ProductCode
     * types for launch to do more than show the dialog.
     */
    public PayRequest productCode(String code) {
        params.put("productCode", code);
        return this;
    }

    public PayRequest nonceStr(String nonce) {
        params.put("nonceStr", nonce);
        return this;
    }

    public PayRequest outOrderId(String orderId) {
        params.put("outOrderId", orderId);
        return this;
    }

    public PayRequest userId(String userId) {
        params.put("userId", userId);
        return this;
    }

    public PayRequest userAccount(String userAccount) {
        params.put("userAccount", userAccount);
        return this;
    }

    public PayRequest payFee(String payFee) {
        params.put("payFee", payFee);
        return this;
    }

    public PayRequest goodsName(String goodsName) {
        params.put("goodsName", goodsName);
        return this;
    }

    public PayRequest goodsDec(String goodsDec) {
        params.put("goodsDec", goodsDec);
        return this;
    }

    public PayRequest attach(String attach) {
        params.put("attach", attach);
        return this;
    }

    public PayRequest notifyUrl(String notifyUrl) {
        params.put("notifyUrl", notifyUrl);
        return this;
    }

    public PayRequest returnUrl(String returnUrl) {
        params.put("returnUrl", returnUrl);
        return this;
    }

    public PayRequest outTime(String outTime) {
        params.put("outTime", outTime);
        return this;
    }

    /**
     * Returns void, so it ends a fluent chain.
     */
    public void qeCodeSize(int w, int h) {
        qrWidth = w;
        qrHeight = h;
    }

    public void addLogo(Bitmap bitmap) {
        logoBitmap = bitmap;
    }

    public String getMchId() {
        return params.get("mchId");
    }

    public String getAppId() {
        return params.get("appId");
    }

    public String getProductCode() {
        return params.get("productCode");
    }

    public String getNonceStr() {
        return params.get("nonceStr");
    }

    /**
     * Reads the outOrderId key, the one written by outOrderId.
     */
    public String getOrderId() {
        return params.get("outOrderId");
    }

    public String getUserId() {
        return params.get("userId");
    }

    public String getUserAccount() {
        return params.get("userAccount");
    }

    public String getPayFee() {
        return params.get("payFee");
    }

    public String getGoodsName() {
        return params.get("goodsName");
    }

    public String getGoodsDec() {
        return params.get("goodsDec");
    }

    public String getAttach() {
        return params.get("attach");
    }

    public String getNotifyUrl() {
        return params.get("notifyUrl");
    }

    public String getReturnUrl() {
        return params.get("returnUrl");
    }

    /**
     * Reads the outTime key set by outTime.
     */
    public String getUutTime() {
        return params.get("outTime");
    }
}
