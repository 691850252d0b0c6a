/*
 * Wraps two user checks: a real-name verification delegated to AuthFacade, and a balance and
 * authentication query posted to the balance endpoint with the goods price. getUserAuth builds a
 * CashierRequest form body and reports through UserInfoCallBack. It calls onSuccess with the
 * parsed UserAuthBean, or onError for an HTTP error or for data that is not a UserAuthBean.
 */
package com.lenovo.telsanix.biz;

import android.app.Activity;

import com.lenovo.game.listener.OnAuthVerifyListener;
import com.lenovo.telsanix.bean.UserAuthBean;
import com.lenovo.telsanix.callback.UserInfoCallBack;
import com.lenovo.game.utility.LogUtil;

import app.auth.AuthFacade;
import app.cache.HttpClient;
import app.cache.HttpResponse2;
import app.cache.ResponseCallback;
import app.pay.cashier.PayUrls;
import telsanix.sdk.request.CashierRequest;

/**
 * @desc  检查用户是否实名制，以及用户的余额
 * */
public enum UserAuthBiz {

    INIT;

    /**
     * Delegates the real-name check to AuthFacade.verify, passing the fixed value 2.
     */
    public void doCheckRealName(Activity activity, String token, OnAuthVerifyListener callback) {
        LogUtil.i("initSdk", "-----UserAuthBiz--doCheckRealName-------start---");
        AuthFacade.verify(activity, token, 2, callback);
    }

    /**@desc 获取用户余额 以及认证信息*/
    public void getUserAuth(Activity activity, String price, final UserInfoCallBack userCallBack) {
        // Only the goods price is set here, and the form body is what CashierRequest.getParams
        // builds from it.
        CashierRequest request = new CashierRequest();
        request.setGoodsPrice(price);
        HttpClient.post(PayUrls.getBalanceUrl(activity))
                .formBody(request.getParams())
                .json("body")
                .enqueueWithCallback(new ResponseCallback<UserAuthBean>(UserAuthBean.class) {


                    @Override
                    public void onError(HttpResponse2 httpResponse2) {
                        LogUtil.i("getUserBalance", "---getUserBalance onError----");
                        if (userCallBack != null) {
                            userCallBack.onError(httpResponse2);
                        }
                    }

                    @Override
                    public void onSuccess(HttpResponse2 httpResponse2) {
                        if (httpResponse2.getData() != null && httpResponse2.getData() instanceof UserAuthBean) {
                            UserAuthBean userAuthBean = (UserAuthBean) httpResponse2.getData();
                            if (userCallBack != null) {
                                // The whole HttpResponse2 is passed along with the bean, so the
                                // caller can read both.
                                userCallBack.onSuccess(httpResponse2, userAuthBean);
                            }

                        } else if (userCallBack != null) {
                            userCallBack.onError(httpResponse2);
                        }

                    }
                });
    }

}
