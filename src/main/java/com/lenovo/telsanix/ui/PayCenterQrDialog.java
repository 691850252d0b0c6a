/*
 * Shows a QR-code payment dialog for one charge order and swaps its panels as results arrive.
 * Construction binds the views, asks PayFrgAction to start a QR charge, and then waits for the
 * caller to invoke onCallBackQr, onQueryBack, onLimitCallBack or onPaySuccess. These callbacks
 * switch between the QR panel, a refresh panel and a result state panel. isBuySuccess and
 * isChargeSuccess are written by the callbacks and reported through onBackGame when the user
 * closes the dialog or returns to the game.
 */
package com.lenovo.telsanix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.game.utility.SDKUtility;
import com.lenovo.telsanix.action.PayFrgAction;
import com.lenovo.telsanix.biz.QueryBiz;
import com.lenovo.telsanix.uitils.ResourceProxy;
import com.lenovo.telsanix.uitils.SpannableUtils;
import com.lenovo.payplussdk.api.ProductCode;

import telsanix.sdk.request.ChargeOrder;

import java.util.HashMap;
import java.util.Map;

public class PayCenterQrDialog extends Dialog {

    public TextView com_lenovo_iv_qr_close_amount, com_lenovo_tv_pay_qr_tip, com_lenovo_pay_qr_error, com_lenovo_tv_qr_back;

    public ImageView com_lenovo_iv_qr_close_back, com_lenovo_iv_qr, com_lenovo_iv_qr_state;

    public LinearLayout com_lenovo_ll_qr, com_lenovo_ll_qr_state, com_lenovo_ll_qr_refrsh;

    public ProgressBar com_lenovo_pay_qr_pb;

    public TextView com_lenovo_tv_qr_state;//状态视图

    public Context mContext;
    public PayFrgAction payFrgAction;
    public ChargeOrder orderRequest;

    /**
     * Reported to onBackGame by both buttons. onPaySuccess sets isBuySuccess either way, while
     * onQueryBack only ever sets isChargeSuccess to true and nothing resets it.
     */
    public boolean isBuySuccess = false, isChargeSuccess = false;

    public PayCenterQrDialog(Activity context, PayFrgAction payFrgAction, ChargeOrder orderRequest) {
        super(context, ResourceProxy.getStyle(context,"com_lenovo_ls_pay_theme_dialog"));
        this.mContext = context;
        this.payFrgAction = payFrgAction;
        this.orderRequest = orderRequest;
        setContentView(ResourceProxy.getLayout(context, "com_lenovo_layout_pay_qr_code"));
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);

        // An outside touch cancels the dialog without running the close button's path, so
        // onBackGame and QueryBiz.INIT.release are not called in that case.
        setCanceledOnTouchOutside(true);

        initView();
    }

    /**
     * A layout view of another type fails with ClassCastException where the result is assigned,
     * not here.
     */
    private <T extends View> T findView(String viewName) {
        return findViewById(ResourceProxy.getId(getContext(), viewName));
    }

    /**
     * 设置充值金额 （红色，18dp）
     */
    private void setAmountText() {
        int colorRed = mContext.getResources().getColor(
                ResourceProxy.getColor(mContext, "com_lenovo_pay_center_red"));
        int size = SDKUtility.dp2px(mContext, 18f);
        String preStr = mContext.getString(ResourceProxy.getString(mContext, "com_lenovo_pay_order_charge")) + "：";
        // The amount is read from the static PayCenterFrg.chargeAmount, not from orderRequest.
        String amountStr = SpannableUtils.feeToRNY(mContext, "com_lenovo_pay_rnb", PayCenterFrg.chargeAmount);
        SpannableStringBuilder style = SpannableUtils.amountTextSpan(colorRed, size, amountStr, preStr + amountStr);
        com_lenovo_iv_qr_close_amount.setText(style);
    }

    /**
     * 设置二维码支付提示文字，支付方式名称高亮显示
     */
    private void setTipText(TextView textView) {
        // Defaults to "App" when there is no order or the product code matches neither type. The
        // Alipay check runs last, so its label would win if both matched.
        String payType = "App";
        String payTypeKey = "";
        if (orderRequest != null && TextUtils.equals(orderRequest.getProductCode(), ProductCode.WX_SC.getType())) {
            payTypeKey = "com_lenovo_lsf_pay_goods_weixin_text";
            payType = mContext.getString(ResourceProxy.getString(mContext, payTypeKey));
        }
        if (orderRequest != null && TextUtils.equals(orderRequest.getProductCode(), ProductCode.ALI_SC.getType())) {
            payTypeKey = "com_lenovo_pay_type_ali_text";
            payType = mContext.getString(ResourceProxy.getString(mContext, payTypeKey));
        }
        String data = SpannableUtils.formatStr(mContext, "com_lenovo_pay_qr_tip", payType);
        Map<String, String> colorMap = new HashMap<String, String>();
        // The resolved pay type name is the map key, so occurrences of that exact text inside the
        // formatted tip are coloured.
        colorMap.put(payType, "#579DFF");
        textView.setText(SpannableUtils.textColorChange(data, colorMap));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    public void initView() {
        //关闭视图
        com_lenovo_iv_qr_close_amount = findView("com_lenovo_iv_qr_close_amount");
        com_lenovo_iv_qr_close_back = findView("com_lenovo_iv_qr_close_back");
        // Reports the flags with false as the third argument, releases QueryBiz.INIT and only then
        // dismisses.
        com_lenovo_iv_qr_close_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payFrgAction.onBackGame(isBuySuccess, isChargeSuccess, false);
                QueryBiz.INIT.release();
                dismiss();
            }
        });

        //二维码视图
        com_lenovo_ll_qr = findView("com_lenovo_ll_qr");
        com_lenovo_iv_qr = findView("com_lenovo_iv_qr");
        com_lenovo_pay_qr_pb = findView("com_lenovo_pay_qr_pb");
        com_lenovo_tv_pay_qr_tip = findView("com_lenovo_tv_pay_qr_tip");
        //设置充值提示内容
        setTipText(com_lenovo_tv_pay_qr_tip);

        //二维码视图-->二维码刷新视图
        com_lenovo_ll_qr_refrsh = findView("com_lenovo_ll_qr_refrsh");
        // Hidden until a QR request fails; onCallBackQr shows it again on failure.
        com_lenovo_ll_qr_refrsh.setVisibility(View.GONE);
        com_lenovo_ll_qr_refrsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the spinner and hides the refresh panel before re-requesting, and the
                // outcome comes back through onCallBackQr.
                com_lenovo_pay_qr_pb.setVisibility(View.VISIBLE);
                com_lenovo_ll_qr_refrsh.setVisibility(View.GONE);
                payFrgAction.onDoQrCharge();
            }
        });
        com_lenovo_pay_qr_error = findView("com_lenovo_pay_qr_error");


        //状态视图
        com_lenovo_ll_qr_state = findView("com_lenovo_ll_qr_state");
        com_lenovo_ll_qr_state.setVisibility(View.GONE);
        com_lenovo_iv_qr_state = findView("com_lenovo_iv_qr_state");
        com_lenovo_tv_qr_state = findView("com_lenovo_tv_qr_state");
        //返回游戏按钮
        com_lenovo_tv_qr_back = findView("com_lenovo_tv_qr_back");
        com_lenovo_tv_qr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the close button, this passes true and neither dismisses nor releases
                // QueryBiz itself.
                payFrgAction.onBackGame(isBuySuccess, isChargeSuccess, true);
            }
        });
        // The charge starts before setAmountText, but every view a callback touches is already
        // bound, so a synchronous callback still works.
        payFrgAction.onDoQrCharge();

        setAmountText();
    }

    /**
     * 二维码返回
     */
    public void onCallBackQr(boolean isSuccess, Bitmap qrBt) {
        // Resets the panel: the refresh panel and spinner are hidden and the old image is cleared
        // with resource 0. A QR image is shown only when isSuccess is true and qrBt is non-null;
        // for example, true with a null bitmap shows the refresh panel instead.
        com_lenovo_ll_qr_refrsh.setVisibility(View.GONE);
        com_lenovo_pay_qr_pb.setVisibility(View.GONE);
        com_lenovo_iv_qr.setImageResource(0);
        com_lenovo_ll_qr.setVisibility(View.VISIBLE);
        if (isSuccess && qrBt != null) {
            com_lenovo_iv_qr.setImageBitmap(qrBt);
        } else {
            com_lenovo_ll_qr_refrsh.setVisibility(View.VISIBLE);
        }
        // The generic error text is set on success and failure alike. onQueryBack overwrites it
        // afterwards.
        com_lenovo_pay_qr_error.setText(ResourceProxy.getString(mContext, "com_lenovo_pay_qr_error"));
    }

    /**
     * 限额用户 弹出视图
     */
    public void onLimitCallBack() {
        // Replaces the QR panel with the state panel, showing the error icon and the limit
        // message.
        com_lenovo_ll_qr.setVisibility(View.GONE);
        com_lenovo_ll_qr_state.setVisibility(View.VISIBLE);
        int pay_error = ResourceProxy.getDrawable(mContext, "com_lenovo_ic_qe_pay_error");
        com_lenovo_iv_qr_state.setBackgroundResource(pay_error);

        int limit_error = ResourceProxy.getString(mContext, "com_lenovo_pay_limit_error");
        com_lenovo_tv_qr_state.setText(limit_error);
    }

    /**
     * 支付结果，弹出提示
     */
    public void onPaySuccess(boolean ispay, String errorKey) {
        this.isBuySuccess = ispay;
        com_lenovo_ll_qr_state.setVisibility(View.VISIBLE);
        // The icon and message both follow ispay, and errorKey is looked up by name only on
        // failure.
        int errorBackground = isBuySuccess ? ResourceProxy.getDrawable(mContext, "com_lenovo_ic_qe_pay_success") : ResourceProxy.getDrawable(mContext, "com_lenovo_ic_qe_pay_error");
        com_lenovo_iv_qr_state.setBackgroundResource(errorBackground);

        int errorMes = isBuySuccess ? ResourceProxy.getString(mContext, "com_lenovo_lsf_pay_charge_success") : ResourceProxy.getString(mContext, errorKey);
        com_lenovo_tv_qr_state.setText(errorMes);

        com_lenovo_ll_qr.setVisibility(View.GONE);
    }

    /**
     * 充值轮询回调
     */
    public void onQueryBack(boolean isQuerySuccess) {
        // A failed query reuses the QR failure path, showing the refresh panel, and then replaces
        // its error text with a query-specific message.
        if (isQuerySuccess) {
            this.isChargeSuccess = isQuerySuccess;
        } else {
            onCallBackQr(isQuerySuccess, null);
            com_lenovo_pay_qr_error.setText(ResourceProxy.getString(mContext, "com_lenovo_pay_qr_error1"));
        }

    }


}
