/*
 * Host activity for the payment flow. startActivity puts the charge order into the intent and
 * keeps the caller's result callback in a static field. onCreate reads the order back and builds
 * the pay center fragment in the layout's container. The fragment reports through
 * payActionListener, which forwards the result once and finishes the activity. Activity results
 * and back presses are relayed to the fragment, and onDestroy clears shared SDK dialogs and state.
 */
package com.lenovo.telsanix.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lenovo.api.IPayResultCallback;
import com.lenovo.telsanix.action.PayActivityAction;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.telsanix.uitils.ResourceProxy;

import app.pay.cashier.PaySdk;
import telsanix.sdk.request.ChargeOrder;

public class PayActionActivity extends Activity {
    public static final String KEY_PARAMS = "ORDER_REQUEST";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getLayout(this, "com_lenovo_activity_pay_plus"));
        // The extras and the order must both be present, which holds when the activity is launched
        // through startActivity under KEY_PARAMS.
        orderRequest = (ChargeOrder) getIntent().getExtras().getSerializable(KEY_PARAMS);
        LogUtil.i("initParms", "getCpOrderID = " + orderRequest.getCpOrderId());

        addPayCenter();
        // 具体支付流程统一放在Fragment内完成，activity仅负责Fragment容器管理。
        setFinishOnTouchOutside(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    public boolean isStateSaved() {
        return stateSaved;
    }

    private void addPayCenter() {
        // stateSaved starts false for each instance and is set only in onSaveInstanceState, so
        // during onCreate this check lets the fragment be built.
        if (isStateSaved()) {
            return;
        }

        payCenterFrg = PayCenterFrg.buildFragemnt(this, ResourceProxy.getId(this, "fl_pay_dialog_parent"), orderRequest);
        payCenterFrg.setPayActionListener(payActionListener);
    }

    public PayActivityAction payActionListener = new PayActivityAction() {
        @Override
        public void onPayResult(int resultCode, String signValue, String resultInfo) {
            LogUtil.i("--PayActivityAction -onPayResult--resultCode ：resultCode");
            if (iAppListener != null) {
                LogUtil.i("--iAppListener -onPayResult--resultCode ：resultCode");
                iAppListener.onPayResult(resultCode, signValue, resultInfo);
                // Clearing the static callback means the caller gets at most one result, even if
                // onPayResult fires again.
                iAppListener = null;
            }
            finish();
        }
    };

    public static void startActivity(Activity context, ChargeOrder info, IPayResultCallback callback) {
        Intent intent = new Intent(context, PayActionActivity.class);
        intent.putExtra(KEY_PARAMS, info);
        context.startActivity(intent);
        // The callback is stored after startActivity returns, which is in time because the new
        // activity is created later on the main thread. Since the field is static, a second launch
        // replaces the first caller's callback.
        iAppListener = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (payCenterFrg != null) {
            payCenterFrg.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shared SDK dialogs are dismissed first, then the fragment is removed, then PaySdk.INIT
        // is reset.
        PaySdk.INIT.dismissDialogs();
        if (payCenterFrg != null) {
            payCenterFrg.remove(this);
        }
        PaySdk.INIT.reset();
    }

    public PayCenterFrg payCenterFrg;
    public ChargeOrder orderRequest;
    public static IPayResultCallback iAppListener;
    public boolean stateSaved = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fragment is notified after the default back handling has run.
        if (payCenterFrg != null) {
            payCenterFrg.onBackPressed();
        }
        finish();
    }
}
