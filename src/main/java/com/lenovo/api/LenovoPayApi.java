/*
 * Static entry point for payment: init keeps the Application in mApp and starts analytics only
 * when an app id is given, while doPay throttles repeat calls, builds a ChargeOrder from the
 * parameter map and runs the real-name check before anything else. Only a passed check reaches
 * tunedUpPay, where PaySdk prepares the order and its DoPayCallback opens PayActionActivity with
 * the order and the caller's result callback.
 */
package com.lenovo.api;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.widget.Toast;

import app.pay.cashier.PaySdk;
import telsanix.sdk.core.SdkAnalytics;

import com.lenovo.game.listener.OnAuthVerifyListener;
import com.lenovo.telsanix.callback.DoPayCallback;
import com.lenovo.telsanix.ui.PayActionActivity;
import com.lenovo.game.utility.LogUtil;

import telsanix.sdk.request.ChargeOrder;
import telsanix.sdk.request.OrderParser;

import java.util.LinkedHashMap;

public class LenovoPayApi {
    /**
     * Time in milliseconds of the last accepted doPay call, shared by every caller; it starts at
     * 0, so the first call passes the 500 ms check.
     */
    public static long lastTime;
    public static Application mApp;

    /**
     * @param activity 当前Activity
     * @param appid    应用的唯一标识Key
     */
    public static void init(Activity activity, String appid) {
        mApp = activity.getApplication();
        LenovoPayApi.e2cp("LenovoPayApi-init");
        if (TextUtils.isEmpty(appid)) {// 判断传入的appID
            Toast.makeText(activity, "appID 不能为空", Toast.LENGTH_SHORT).show();
        } else {
            SdkAnalytics.INIT.initialize(activity);
        }

    }

    /**
     * 用来发起支付
     *
     * @param activity    当前activity
     * @param parameterMap 支付的参数
     */
    public static void doPay(final Activity activity, final LinkedHashMap<String, String> parameterMap, final IPayResultCallback iAppCallbackListener) {
        long nowTime = System.currentTimeMillis();
        // 500毫秒内的重复调用直接忽略
        if (nowTime - lastTime < 500)
            return;
        // Only accepted calls move lastTime, so dropped calls do not stretch the window: calls at
        // 1000, 1300 and 1600 ms give 1000 accepted, 1300 dropped (300 < 500) and 1600 accepted
        // (600 since 1000).
        lastTime = nowTime;
        // Built before the real-name check so both callbacks below can use the same final order.
        final ChargeOrder payRequest = new OrderParser(parameterMap).toChargeOrder();
        PaySdk.INIT.showLoading(activity, "com_lenovo_check_real_name", true);
        PaySdk.INIT.checkRealName(activity, new OnAuthVerifyListener() {
            @Override
            public void onBackFailed(int code, String message) {
                LogUtil.d("pay doCheckRealName" + " code:" + code + " message:" + message);
                PaySdk.INIT.showErrorDialog(activity, "com_lenovo_pay_data_error");
            }

            @Override
            public void onBackSuccess(boolean isAuth, int authAge, String desc) {
                //停止显示实名接口网络加载dialog
                PaySdk.INIT.dismissDialogs();
                // When the check succeeds but isAuth is false, the loading dialog is closed and no
                // payment starts.
                if (isAuth) {
                    tunedUpPay(activity, payRequest, iAppCallbackListener);
                }
            }

        });

    }

    public static void e2cp(String message) {
        LogUtil.e("paysdk", "+++++++  " + message);
    }


    public static void tunedUpPay(final Activity activity, final ChargeOrder payRequest, final IPayResultCallback iAppCallbackListener) {
        PaySdk.INIT.initSdk(activity, payRequest, new DoPayCallback() {
            @Override
            public void doStartPay(ChargeOrder chargeOrder) {
                PayActionActivity.startActivity(activity, chargeOrder, iAppCallbackListener);
            }
        });
    }
}
