/*
 * Success dialog shown after a payment, filling up to four sections from a TipsResultBean: VIP
 * experience gained, its tip text, a consume-back VIP line with a clickable customer service link,
 * and a consume-back AC line. The constructor sets theme, layout and window, then calls initView,
 * which wires the dismiss listener and OK button before bindPrivilegeText fills the sections. Each
 * section is hidden when its value is empty or, for the experience gain, not positive. However the
 * dialog closes, the PaySuccessAction, if given, is told to close its activity.
 */
package com.lenovo.telsanix.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lenovo.telsanix.action.PaySuccessAction;
import com.lenovo.telsanix.bean.TipsResultBean;
import com.lenovo.telsanix.uitils.ResourceProxy;
import com.lenovo.telsanix.uitils.SpannableUtils;

import app.floatball.LoginRestrictionHelper;

/**
 * @描述: 充值成功提示页
 */
public class PaySuccessDialog extends Dialog {

    public TextView com_lenovo_pay_success_vip_title;
    public TextView com_lenovo_pay_success_vip_des;
    public TextView com_lenovo_pay_success_privilege_title;
    public TextView com_lenovo_pay_success_privilege_des;
    public TextView com_lenovo_pay_success_limit_title;
    public TextView com_lenovo_pay_success_limit_des;
    public TextView com_lenovo_pay_success_ok;
    // param.
    public Context mContext;
    /**
     * Must not be null: bindPrivilegeText reads it during construction.
     */
    public TipsResultBean tipsResult;
    public PaySuccessAction paySuccessAction;


    public PaySuccessDialog(Context context, TipsResultBean result, PaySuccessAction action) {
        super(context, ResourceProxy.getStyle(context, "com_lenovo_ls_pay_theme_dialog"));
        mContext = context;
        tipsResult = result;
        paySuccessAction = action;
        setContentView(ResourceProxy.getLayout(mContext, "com_lenovo_pay_success_dialog"));
        Window window = getWindow();
        // A transparent window background lets only the layout's own shape show; the dialog is
        // centered and an outside touch cancels it.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        initView();
    }

    public void initView() {
        // The listener covers every way of closing: OK button, outside touch or back.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (paySuccessAction != null) {
                    paySuccessAction.onCloseActivity();
                }
            }
        });
        com_lenovo_pay_success_vip_title = findView("com_lenovo_pay_success_vip_title");
        com_lenovo_pay_success_vip_des = findView("com_lenovo_pay_success_vip_des");
        com_lenovo_pay_success_privilege_title = findView("com_lenovo_pay_success_privilege_title");
        com_lenovo_pay_success_privilege_des = findView("com_lenovo_pay_success_privilege_des");
        com_lenovo_pay_success_limit_title = findView("com_lenovo_pay_success_limit_title");
        com_lenovo_pay_success_limit_des = findView("com_lenovo_pay_success_limit_des");
        com_lenovo_pay_success_ok = findView("com_lenovo_pay_success_ok");
        com_lenovo_pay_success_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        bindPrivilegeText();
    }

    private void bindPrivilegeText() {
        // E.g. a gain of 30 shows the increase string, two spaces and "+30"; zero or less hides
        // the title.
        if (tipsResult.afterVipExpInc() > 0) {
            String vipName = mContext.getString(ResourceProxy.getString(mContext, "com_lenovo_pay_vip_increase")) + "  +" + tipsResult.afterVipExpInc();
            com_lenovo_pay_success_vip_title.setText(vipName);
            com_lenovo_pay_success_vip_title.setVisibility(View.VISIBLE);

        } else {
            com_lenovo_pay_success_vip_title.setVisibility(View.GONE);
        }

        String vipTips = tipsResult.afterVipExpIncTip();
        if (TextUtils.isEmpty(vipTips)) {
            com_lenovo_pay_success_vip_des.setVisibility(View.GONE);
        } else {
            com_lenovo_pay_success_vip_des.setText(vipTips);
            com_lenovo_pay_success_vip_des.setVisibility(View.VISIBLE);
        }

        String backToVip = tipsResult.afterConsumeBackVip();
        if (TextUtils.isEmpty(backToVip)) {
            com_lenovo_pay_success_privilege_title.setVisibility(View.GONE);
            com_lenovo_pay_success_privilege_des.setVisibility(View.GONE);
        } else {
            int color = mContext.getResources().getColor(ResourceProxy.getColor(mContext, "com_lenovo_pay_center_blue"));
            String customerServiceTip = getContext().getString(ResourceProxy.getString(getContext(), "com_lenovo_pay_customer_service"));
            String tipSum = backToVip + "  " + customerServiceTip;
            // If the server text already includes the customer service phrase it is not appended
            // again, so the link text appears once.
            if (backToVip.contains(customerServiceTip)) {
                tipSum = backToVip;
            }

            // The customer service phrase inside tipSum becomes a colored clickable span that
            // opens customer service.
            SpannableStringBuilder builer = SpannableUtils.bgClickTextSpan(color, customerServiceTip, tipSum, new View.OnClickListener() {
                @Override
                public void onClick(View widget) {
                    LoginRestrictionHelper.INIT.openCustomerService(getContext());
                }
            });
            com_lenovo_pay_success_privilege_des.setText(builer);
            // LinkMovementMethod is needed for the TextView to pass taps to the clickable span.
            com_lenovo_pay_success_privilege_des.setMovementMethod(LinkMovementMethod.getInstance());
            com_lenovo_pay_success_privilege_des.setVisibility(View.VISIBLE);
            com_lenovo_pay_success_privilege_title.setVisibility(View.VISIBLE);
        }

        String backToAC = tipsResult.afterConsumeBackAc();
        if (TextUtils.isEmpty(backToAC)) {
            com_lenovo_pay_success_limit_title.setVisibility(View.GONE);
            com_lenovo_pay_success_limit_des.setVisibility(View.GONE);
        } else {
            com_lenovo_pay_success_limit_title.setVisibility(View.VISIBLE);
            com_lenovo_pay_success_limit_des.setVisibility(View.VISIBLE);
            com_lenovo_pay_success_limit_des.setText(backToAC);
        }

    }

    /**
     * Resolves ids by resource name through the dialog's context.
     */
    private <T extends View> T findView(String viewName) {
        return findViewById(ResourceProxy.getId(getContext(), viewName));
    }
}
