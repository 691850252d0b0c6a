/*
 * Sends the voucher-choose payment request for a ChargeOrder and reports the result through a
 * PayCallback. doPay records a stats event, clears the order's charge id, then posts the signed
 * parameters. A parsed PayResultBean goes to payResult, which calls paySucc for code 0 and
 * onPayFail for any other code. Transport errors reach onError together with the HTTP response.
 */
package com.lenovo.telsanix.biz;

import android.app.Activity;
import android.text.TextUtils;

import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.telsanix.bean.PayResultBean;
import com.lenovo.telsanix.callback.PayCallback;
import com.lenovo.game.utility.LogUtil;

import app.cache.HttpClient;
import app.cache.HttpResponse2;
import app.cache.ResponseCallback;
import app.pay.cashier.PayUrls;
import telsanix.sdk.core.StatsReporter;
import telsanix.sdk.request.ChargeOrder;

public enum PayBiz {
    INIT;

    private PayBiz() {
    }

    /**
     * The whole dispatch is wrapped so that an exception thrown by a callback is printed and goes
     * no further into the HTTP response callback.
     */
    private void payResult(final Activity activity, final ChargeOrder orderRequest, final PayResultBean responseBean,
            final PayCallback payCallback){
        try{
            // Only resultCode is checked here, not the body. The whole bean is passed on to
            // onSuccess.
            if (responseBean.resultCode == 0) {
                paySucc(activity,orderRequest,responseBean,payCallback);
            } else if (responseBean.resultCode == 9) {
                LogUtil.i("doPay", "---doPay onError：会话超时：" + responseBean.errorMsg);
                payCallback.onPayFail(orderRequest);
            } else if (responseBean.resultCode == 2) {
                LogUtil.i("doPay", "---doPay onError：账户登录过期：" + responseBean.errorMsg);
                payCallback.onPayFail(orderRequest);
            } else if (responseBean.resultCode == 106) {
                LogUtil.i("doPay", "---doPay onError：余额不足，重新调用初始化接口，重新打开弹窗："
                        + responseBean.errorMsg);
                payCallback.onPayFail(orderRequest);
            } else if (responseBean.resultCode == 11) {
                LogUtil.i("doPay", "---doPay onError：商品价格已过期：" + responseBean.errorMsg);
                payCallback.onPayFail(orderRequest);
            } else if (responseBean.resultCode == 220) {
                LogUtil.i("doPay", "---doPay onError：该订单已经处理成功，直接给CP返回成功："
                        + responseBean.errorMsg);
                payCallback.onPayFail(orderRequest);
            } else if (responseBean.resultCode == 331) {
                LogUtil.i("doPay", "---doPay onError：账号数据异常，请重新购买："
                        + responseBean.errorMsg);
                payCallback.onPayFail(orderRequest);
            }  else {
                LogUtil.i("doPay", "---doPay onError：" + responseBean.errorMsg);
                payCallback.onPayFail(orderRequest);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void paySucc(final Activity activity, final ChargeOrder orderRequest, final PayResultBean responseBean,
            final PayCallback payCallback){
        // The analytics event is recorded before the caller's onSuccess runs.
        AnalyticsDataHelper.trackEventCommon("lenovosdk", "sdk_paysucess");
        payCallback.onSuccess(orderRequest, responseBean);
    }



    public void doPay(final Activity activity, final ChargeOrder orderRequest, final PayCallback payCallback) {
        StatsReporter.reportParam("mobile_pay","req",null);
        // The charge id is cleared first, so the parameters used for both the signature and the
        // form body carry it empty.
        orderRequest.setChargeOrderId("");
        HttpClient.post(PayUrls.getVoucherChooseUrl(activity))
                .addHeader("sign", PayUrls.signPayParams(orderRequest.getParams())).formBody(orderRequest.getParams())
                .json("body").enqueueWithCallback(new ResponseCallback<PayResultBean>(PayResultBean.class) {

            @Override
            public void onError(HttpResponse2 response) {
                // The caller is notified before the response text is logged. The text is logged
                // only when it is non-empty.
                payCallback.onError(response);
                if (!TextUtils.isEmpty(response.getResponseText())) {
                    LogUtil.i("doPay", "---doPay onError----" + response.getResponseText());
                }
            }

            @Override
            public void onSuccess(HttpResponse2 response) {

                TextUtils.isEmpty(response.getResponseText());
                // Here missing or wrong-typed data counts as a payment failure through onPayFail.
                // In ChargeBiz the same case goes to onError.
                if (response.getData() != null && response.getData() instanceof PayResultBean) {
                    PayResultBean responseBean = (PayResultBean) response.getData();
                    payResult(activity,orderRequest, responseBean, payCallback);
                } else {
                    payCallback.onPayFail(orderRequest);
                }
            }
        });
    }


}
