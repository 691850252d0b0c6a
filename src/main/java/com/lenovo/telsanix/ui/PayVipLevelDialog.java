/*
 * Shows a centered dialog after a payment that compares the user's VIP benefits before and after
 * the purchase. The constructor stores both level snapshots and the close callback, inflates the
 * layout by resource name and then calls initView, which looks up the views, wires the two buttons
 * and fills in the texts. The OK button closes both the dialog and the payment-success screen
 * through PaySuccessAction, then 300 ms later opens either customer service or the welfare content
 * dialog. The choice between those two depends on afterCanBackVip from the shared PaySdk tips
 * result, and that same flag also decides whether the unlock hint shows and which label the OK
 * button carries.
 */
package com.lenovo.telsanix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.telsanix.action.PaySuccessAction;
import com.lenovo.telsanix.bean.VipLevelUpBean;
import com.lenovo.telsanix.uitils.ResourceProxy;
import com.lenovo.telsanix.uitils.SpannableUtils;

import app.floatball.FloatBallManager;
import app.floatball.LoginRestrictionHelper;
import app.pay.cashier.PaySdk;
import telsanix.sdk.core.SdkAnalytics;

/**
 * 支付成功后弹出的vip信息变更
 */
public class PayVipLevelDialog extends Dialog {
    public TextView com_lenovo_level_value, com_lenovo_level_value_next, com_lenovo_vip_coupon_value, com_lenovo_vip_coupon_next,
            com_lenovo_vip_level, com_lenovo_vip_unlock, com_lenovo_vip_level_ok;
    public ImageView com_lenovo_vip_icon, com_lenovo_vip_close;
    public Context mContext;
    public VipLevelUpBean beforeVipLevel;
    public VipLevelUpBean afterVipLevel;
    public PaySuccessAction paySuccessAction;

    public PayVipLevelDialog(Activity context, VipLevelUpBean before, VipLevelUpBean after, PaySuccessAction paySuccessAction) {
        // The theme, like the layout and view ids below, is resolved by name at runtime through
        // ResourceProxy rather than through compile-time R constants.
        super(context, ResourceProxy.getStyle(context, "com_lenovo_ls_pay_theme_dialog"));
        mContext = context;
        this.paySuccessAction = paySuccessAction;
        this.beforeVipLevel = before;
        this.afterVipLevel = after;
        setContentView(ResourceProxy.getLayout(context, "com_lenovo_pay_vip_dialog"));
        Window window = this.getWindow();
        // A transparent window background leaves only the layout's own drawn shape visible around
        // the centered content.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        // Dismissing by an outside tap skips the quit_viplevelup event, which only the close icon
        // records.
        setCanceledOnTouchOutside(true);
        initView();
    }

    /**
     * The generic return type lets callers assign the result to any View subtype without a cast,
     * so an id that points at a different widget type fails with a ClassCastException at the
     * assignment.
     */
    private <T extends View> T findView(String id) {
        return findViewById(ResourceProxy.getId(getContext(), id));
    }

    /**
     * Tiers by level value: up to 6 is silver, 7 to 9 is gold and above 9 is diamond, so 8 gives
     * gold and 10 gives diamond; with no userVipLevel the icon from the layout stays.
     */
    private void setVipLevelIcon() {
        if (afterVipLevel.userVipLevel != null) {
            int icon = ResourceProxy.getDrawable(mContext, "com_lenovo_vip_silver");
            if (afterVipLevel.userVipLevel.value > 6 && afterVipLevel.userVipLevel.value <= 9) {
                icon = ResourceProxy.getDrawable(mContext, "com_lenovo_vip_gold");
            }

            if (afterVipLevel.userVipLevel.value > 9) {
                icon = ResourceProxy.getDrawable(mContext, "com_lenovo_vip_diamond");
            }

            com_lenovo_vip_icon.setImageResource(icon);
        }

    }

    public void initView() {
        SdkAnalytics.INIT.trackEvent(mContext, "mobile_pay", "open_viplevelup");
        // Read once and captured by the delayed runnable, so the action taken on OK matches the
        // label and hint set at creation even if tipsResult changes later.
        boolean canBackVip = PaySdk.INIT.tipsResult.afterCanBackVip();
        com_lenovo_vip_icon = findView("com_lenovo_vip_icon");
        com_lenovo_vip_close = findView("com_lenovo_vip_close");
        com_lenovo_vip_level = findView("com_lenovo_vip_level");
        com_lenovo_level_value = findView("com_lenovo_level_value");
        com_lenovo_level_value_next = findView("com_lenovo_level_value_next");
        com_lenovo_vip_coupon_value = findView("com_lenovo_vip_coupon_value");
        com_lenovo_vip_coupon_next = findView("com_lenovo_vip_coupon_next");
        com_lenovo_vip_unlock = findView("com_lenovo_vip_unlock");
        com_lenovo_vip_level_ok = findView("com_lenovo_vip_level_ok");

        com_lenovo_vip_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkAnalytics.INIT.trackEvent(mContext, "mobile_pay", "quit_viplevelup");
                dismiss();
            }
        });
        com_lenovo_vip_level_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //支付成功页面和对话框都关闭
                dismiss();
                paySuccessAction.onCloseActivity();
                //延迟以后再打开客服或福利中心
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SdkAnalytics.INIT.trackEvent(mContext, "mobile_pay", "click_receivegift");
                        if (canBackVip) {
                            LoginRestrictionHelper.INIT.openCustomerService(getContext());
                        } else {
                            FloatBallManager.INIT.showContentDialog();
                        }
                    }
                }, 300);
            }
        });

        setVipLevelIcon();
        // A null or empty name keeps the default text from the layout.
        if (!TextUtils.isEmpty(afterVipLevel.vipLevelName)) {
            com_lenovo_vip_level.setText(afterVipLevel.vipLevelName);
        }
        // Each row shows the old amount in the *_value view and the new amount in the *_next view,
        // with the amount passed as the only format argument of the com_lenovo_pay_rnb string.
        com_lenovo_level_value.setText(SpannableUtils.formatStr(getContext(), "com_lenovo_pay_rnb", new Object[]{beforeVipLevel.upgradeVoucherAmount}));
        com_lenovo_level_value_next.setText(SpannableUtils.formatStr(getContext(), "com_lenovo_pay_rnb", new Object[]{afterVipLevel.upgradeVoucherAmount}));
        com_lenovo_vip_coupon_value.setText(SpannableUtils.formatStr(getContext(), "com_lenovo_pay_rnb", new Object[]{beforeVipLevel.monthlyVoucherAmount}));
        com_lenovo_vip_coupon_next.setText(SpannableUtils.formatStr(getContext(), "com_lenovo_pay_rnb", new Object[]{afterVipLevel.monthlyVoucherAmount}));

        com_lenovo_vip_unlock.setVisibility(canBackVip ? View.VISIBLE : View.GONE);
        // The server tip text replaces the layout's unlock text only when it is non-empty.
        if (!TextUtils.isEmpty(PaySdk.INIT.tipsResult.afterCanBackVipTip())) {
            com_lenovo_vip_unlock.setText(PaySdk.INIT.tipsResult.afterCanBackVipTip());
        }
        // The label uses the same flag as the branch in the delayed runnable, so the button text
        // names the screen it will open.
        com_lenovo_vip_level_ok.setText(ResourceProxy.getString(mContext, canBackVip ? "com_lenovo_pay_customer_service" : "com_lenovo_pay_vip_go_welfare"));
    }


}
