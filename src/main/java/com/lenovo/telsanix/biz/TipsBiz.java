/*
 * Fetches user tips from the tips endpoint using the user's token and hands a successful result to
 * a TipsCallback. doTips posts the TipsParams form body with token and realm headers. An HTTP
 * error, or a reply whose data is not a TipsResultBean, goes to onError. A parsed TipsResultBean
 * goes through tipsResult, which calls onSuccess only for code 10000.
 */
package com.lenovo.telsanix.biz;

import android.app.Activity;
import android.text.TextUtils;

import com.lenovo.game.userauth.UserAuthManager;
import com.lenovo.telsanix.bean.TipsResultBean;
import com.lenovo.telsanix.callback.TipsCallback;
import com.lenovo.game.utility.LogUtil;

import app.cache.HttpClient;
import app.cache.HttpResponse2;
import app.cache.ResponseCallback;
import app.pay.cashier.PayUrls;
import telsanix.sdk.request.TipsParams;

/**
 * @tips 查询用户提示
 * */
public enum TipsBiz {
    INIT;

    /**
     * Any other code from a parsed TipsResultBean leaves the callback uncalled, with neither
     * onSuccess nor onError.
     */
    public final int RESULT_SUCCESS = 10000;

    /**
     * Only code 10000 calls onSuccess, also when the data field is null. Exceptions are caught and
     * printed without calling the callback.
     */
    private void tipsResult(Activity activity, TipsResultBean result, TipsCallback callback) {
        try {
            if (result.code == RESULT_SUCCESS) {
                LogUtil.i("doTips", "---doTips RESULT_SUCCESS----" + result.data);
                callback.onSuccess(result);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @desc  用用户的token查询用户提示
     */
    public void doTips(final Activity activity, TipsParams tipsParam, final TipsCallback tipsCallback){
        LogUtil.i("doTips", "---doTips url" + PayUrls.getTipsUrl(activity));
        HttpClient.post(PayUrls.getTipsUrl(activity))
                .addHeader("token", UserAuthManager.getSt(activity))
                .addHeader("realm", "cashier.vendor.example")
                .formBody(tipsParam.getParams())
                .enqueueWithCallback(new ResponseCallback<TipsResultBean>(TipsResultBean.class) {

                    @Override
                    public void onError(HttpResponse2 httpResponse2) {
                        tipsCallback.onError(httpResponse2);
                        if (!TextUtils.isEmpty(httpResponse2.getResponseText())) {
                            LogUtil.i("doTips", "---doTips onError----" + httpResponse2.getResponseText());
                        }

                    }

                    @Override
                    public void onSuccess(HttpResponse2 httpResponse2) {


                        TextUtils.isEmpty(httpResponse2.getResponseText());
                        if (httpResponse2.getData() != null && httpResponse2.getData() instanceof TipsResultBean) {
                            TipsResultBean tipsResultBean = (TipsResultBean) httpResponse2.getData();
                            // tipsResult catches exceptions, including any thrown by the
                            // callback's onSuccess, so they do not reach the HTTP callback.
                            tipsResult(activity, tipsResultBean, tipsCallback);
                        } else {
                            // A reply without parsed data is passed to onError unchanged, the same
                            // way as an HTTP error.
                            tipsCallback.onError(httpResponse2);
                        }

                    }
                });
    }


}
