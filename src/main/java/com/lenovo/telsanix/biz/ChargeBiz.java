/*
 * Runs the voucher charge request for a ChargeOrder and reports its outcome to a ChargeCallback,
 * then builds payment requests for the TelsaNixClient held by PaySdk.INIT. doChargePay posts the
 * order's parameters with a signature header and passes any parsed PayResultBean to chargeResult.
 * chargeResult stores the server body on the order only when the charge succeeds.
 * intentTelsaNixSdk and intentPhoneSdk both take outOrderId from that stored body's chargeOrderId.
 * Both also fill their request from shared PaySdk.INIT state (notify URL, cookie, MAC address) and
 * add a timestamp nonce.
 */
package com.lenovo.telsanix.biz;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.lenovo.game.utility.SDKUtility;
import com.lenovo.telsanix.bean.PayResultBean;
import com.lenovo.telsanix.callback.ChargeCallback;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.telsanix.uitils.ResourceProxy;
import com.lenovo.payplussdk.api.TelsaNixCallBack;
import com.lenovo.payplussdk.api.TelsaNixClient;
import com.lenovo.payplussdk.api.ProductCode;
import com.lenovo.payplussdk.request.PayRequest;
import com.lenovo.payplussdk.request.PaySzfRequest;

import app.cache.HttpClient;
import app.cache.HttpResponse2;
import app.cache.ResponseCallback;
import app.pay.cashier.PayUrls;
import app.pay.cashier.PaySdk;
import telsanix.sdk.request.ChargeOrder;
import telsanix.sdk.core.SdkAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Single-constant enum used as a singleton: callers go through INIT, and the class keeps no fields
 * of its own between calls.
 */
public enum ChargeBiz {
    INIT;

    private ChargeBiz() {
    }
    /**
     * Success needs both resultCode 0 and a non-null body. A response with code 0 but a null body
     * skips the first block, matches none of the listed codes, and ends in onFailed.
     */
    private void chargeResult(final Activity activity, final ChargeOrder orderRequest, final PayResultBean responseBean,
            final ChargeCallback payCallback) {
        LogUtil.d("cardCharge", "response=" + responseBean.resultCode + "=msg=" + responseBean.errorMsg);
        if (responseBean.resultCode == 0 && responseBean.body != null) {
            // The server body is stored on the order before onSuccess, so the order handed to the
            // callback already carries it. intentTelsaNixSdk later reads chargeOrderId from it.
            orderRequest.setResultBody(activity, responseBean.body);
            payCallback.onSuccess(orderRequest);
            // Analytics runs only after the callback has been told of success. It sends the order
            // fee in both amount slots and the transaction id from the body.
            SdkAnalytics.INIT.trackVbCharge(activity, String.valueOf(responseBean.resultCode),
                    String.valueOf(orderRequest.getFee()), String.valueOf(orderRequest.getFee()), responseBean.body.transID);
            return;
        }

        // Every non-success path calls onFailed with the same order. The listed codes only change
        // the log message. Any unlisted code fails without a log line.
        if (responseBean.resultCode == 9) {
            LogUtil.i("cardCharge", "---cardCharge onError：会话超时：" + responseBean.errorMsg);
            payCallback.onFailed(orderRequest);
        } else if (responseBean.resultCode == 2) {
            LogUtil.i("cardCharge", "---cardCharge onError：登录过期：" + responseBean.errorMsg);
            payCallback.onFailed(orderRequest);
        } else if (responseBean.resultCode == 106) {
            LogUtil.i("cardCharge", "---cardCharge onError：余额不足，重新调用初始化接口，重新打开弹窗："
                    + responseBean.errorMsg);
            payCallback.onFailed(orderRequest);
        } else if (responseBean.resultCode == 11) {
            LogUtil.i("cardCharge", "---cardCharge onError：商品价格已过期：" + responseBean.errorMsg);
            payCallback.onFailed(orderRequest);
        } else if (responseBean.resultCode == 220) {
            LogUtil.i("cardCharge", "---cardCharge onError：该订单已经处理成功，直接给CP返回成功："
                    + responseBean.errorMsg);
            payCallback.onFailed(orderRequest);
        } else if (responseBean.resultCode == 331) {
            LogUtil.i("cardCharge", "---cardCharge onError：账号数据异常，请重新购买："
                    + responseBean.errorMsg);
            payCallback.onFailed(orderRequest);
        } else if (responseBean.resultCode == 220) {
            LogUtil.i("cardCharge", "---cardCharge onError：该订单已经处理成功，直接给CP返回成功："
                    + responseBean.errorMsg);
            payCallback.onFailed(orderRequest);
        }else {
            payCallback.onFailed(orderRequest);
        }
    }
    /**
     * The signature header is computed over the same parameter set that is sent as the form body.
     * A request error and an unusable response both end in onError, which takes no arguments.
     */
    public void doChargePay(final Activity activity, final ChargeOrder orderRequest, final ChargeCallback payCallback) {
        HttpClient.post(PayUrls.getChargeVoucherUrl(activity)).formBody(orderRequest.getParams())
                .addHeader("sign", PayUrls.signPayParams(orderRequest.getParams()))
                .json("body").enqueueWithCallback(new ResponseCallback<PayResultBean>(PayResultBean.class) {
                    @Override
                    public void onError(HttpResponse2 response) {
                        payCallback.onError();
                    }

                    @Override
                    public void onSuccess(HttpResponse2 response) {
                        TextUtils.isEmpty(response.getResponseText());
                        // A response with no data, or data of another type, is treated like a
                        // transport error rather than a server failure.
                        if (response.getData() != null && response.getData() instanceof PayResultBean) {
                            PayResultBean responseBean = (PayResultBean) response.getData();
                            chargeResult(activity, orderRequest, responseBean, payCallback);
                        } else {
                            payCallback.onError();
                        }
                    }
                });
    }

    /**
     * Builds a PayRequest on the shared client and starts payment. The result goes straight to the
     * TelsaNixCallBack, not through ChargeCallback.
     */
    public void intentTelsaNixSdk(final Activity activity, final ChargeOrder chargeOrder, final TelsaNixCallBack payCallBack){
        //组装请求
        TelsaNixClient plusClient = PaySdk.INIT.payClient;

        PayRequest payRequest = new PayRequest(plusClient);
        String productCode = chargeOrder.getProductCode();
        // Only the WX_SC and ALI_SC product codes get a code image size, a square 196 dp on each
        // side. Other product codes leave the size unset.
        if (TextUtils.equals(productCode, ProductCode.WX_SC.getType())
                || TextUtils.equals(productCode, ProductCode.ALI_SC.getType())){

            int size = SDKUtility.dp2px(activity, 196);//扫码支付大小
            payRequest.qeCodeSize(size,size);
        }

        payRequest.notifyUrl(PaySdk.INIT.notifyUrl);
        // The nonce is the local time to the second as fourteen digits (year, month, day, hour,
        // minute, second). Two requests in the same second therefore share a nonce.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String strRandom = format.format(new Date());
        payRequest.productCode(productCode);
        payRequest.outOrderId(chargeOrder.getResultBody().chargeOrderId);
        // The fee comes from the order's charge amount. intentPhoneSdk instead takes the amount as
        // a separate argument.
        payRequest.payFee(chargeOrder.getChargeAmount());
        payRequest.goodsName(chargeOrder.getOrderDesc());
        payRequest.nonceStr(strRandom);

        payRequest.userId(PaySdk.INIT.cookie);
        payRequest.userAccount(PaySdk.INIT.macAddress);

        // A missing logo resource, or a drawable that is not a BitmapDrawable, is caught here.
        // Payment then continues without a logo.
        try{
            Resources dres = activity.getResources();
            BitmapDrawable bd = (BitmapDrawable) dres.getDrawable(ResourceProxy.getDrawable(activity, "com_lenovo_game_pay_logo"));
            payRequest.addLogo(bd.getBitmap());
        }catch(Exception e){
            e.printStackTrace();
        }

        plusClient.pay(activity,payRequest, payCallBack);
    }

    /**
     * Starts a phone-card payment. Card type, number and password come from the caller, and the
     * fee is the chargeAmount argument turned into a string (for example 50 becomes "50").
     */
    public void intentPhoneSdk(final Activity activity, final ChargeOrder chargeOrder, int chargeAmount, String cardType, String cardNumber, String cardPassword, final com.lenovo.payplussdk.api.TelsaNixCallBack payCallBack) {

        TelsaNixClient plusClient = PaySdk.INIT.payClient;

        PaySzfRequest szfRequest = new PaySzfRequest(plusClient);

        // Unlike intentTelsaNixSdk, no code image size is set here, whatever the product code.
        String productCode = chargeOrder.getProductCode();
        szfRequest.notifyUrl(PaySdk.INIT.notifyUrl);


        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String strRandom = format.format(new Date());
        szfRequest.productCode(productCode);
        szfRequest.outOrderId(chargeOrder.getResultBody().chargeOrderId);
        szfRequest.payFee(""+chargeAmount);
        szfRequest.goodsName(chargeOrder.getOrderDesc());
        szfRequest.nonceStr(strRandom);

        szfRequest.userId(PaySdk.INIT.cookie);
        szfRequest.userAccount(PaySdk.INIT.macAddress);

        szfRequest.cardType(cardType);
        szfRequest.cardNumber(cardNumber);
        szfRequest.cardPassword(cardPassword);

        plusClient.pay(activity,szfRequest, payCallBack);
    }
}
