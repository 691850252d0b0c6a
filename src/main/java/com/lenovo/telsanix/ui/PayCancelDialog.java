/*
 * Two-button dialog whose text and left-button label come from PaySdk.INIT.tipsResult. The
 * cancel-tip flag picks the label, and for one flag the tip gets a tappable contact link. The left
 * button dismisses the dialog and calls payFrgAction.onBackGame; the other button only dismisses
 * it. An analytics event is logged when the dialog opens and on each button.
 */
package com.lenovo.telsanix.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.telsanix.action.PayFrgAction;
import com.lenovo.telsanix.bean.TipsDataBean;
import com.lenovo.telsanix.uitils.ResourceProxy;
import com.lenovo.telsanix.uitils.SpannableUtils;

import app.pay.cashier.PaySdk;
import telsanix.sdk.core.SdkAnalytics;
import app.floatball.LoginRestrictionHelper;

public class PayCancelDialog extends Dialog {
    public PayFrgAction payFrgAction;

    public PayCancelDialog(Context context) {
        super(context, ResourceProxy.getStyle(context, "com_lenovo_ls_pay_theme_dialog"));
        mContext = context;
        setContentView(ResourceProxy.getLayout(context, "com_lenovo_pay_cancel"));
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(Gravity.CENTER);
        // A touch outside cancels this dialog, and doing so fires neither button's handler nor its
        // analytics event.
        setCanceledOnTouchOutside(true);
        // initView reads PaySdk.INIT.tipsResult right here, so that result must already be set
        // when the dialog is constructed.
        initView();
    }

    public void setPayFrgAction(PayFrgAction payFrgAction) {
        this.payFrgAction = payFrgAction;
    }

    public Context mContext;
    public TextView com_lenovo_pay_cancel_tips;
    public Button com_lenovo_pay_cancel_left_btn;
    public Button com_lenovo_pay_cancel_agree;

    private <T extends View> T findView(String idString) {
        int id = ResourceProxy.getId(getContext(), idString);
        return super.findViewById(id);
    }

    public void initView() {
        SdkAnalytics.INIT.trackEvent(mContext,"mobile_pay", "open_doublecheck");
        // 根据取消提示类型设置按钮文案
        final int cancelTipFlag = PaySdk.INIT.tipsResult.cancelTipFlag();
        final String cancelTip = PaySdk.INIT.tipsResult.cancelTip();
        com_lenovo_pay_cancel_tips = findView("com_lenovo_pay_cancel_tips");
        com_lenovo_pay_cancel_left_btn = findView("com_lenovo_pay_cancel_left_btn");
        com_lenovo_pay_cancel_agree = findView("com_lenovo_pay_cancel_agree");
        // The flag checks are separate ifs, so a later match would overwrite an earlier label. If
        // no flag matches, the button keeps its layout text. CBV_UR, CBV and CBA all get the same
        // privilege label.
        if (cancelTipFlag == TipsDataBean.CANCEL_TIP_FB_FLAG || cancelTipFlag == TipsDataBean.CANCEL_TIP_AV_FLAG) {
            com_lenovo_pay_cancel_left_btn.setText(ResourceProxy.getString(mContext, "com_lenovo_pay_waiver_offer"));
        }
        if (cancelTipFlag == TipsDataBean.CANCEL_TIP_CBV_VIP_LEVEL) {
            com_lenovo_pay_cancel_left_btn.setText(ResourceProxy.getString(mContext, "com_lenovo_pay_waiver_up"));
        }
        if (cancelTipFlag == TipsDataBean.CANCEL_TIP_CBV_UR_FLAG) {
            com_lenovo_pay_cancel_left_btn.setText(ResourceProxy.getString(mContext, "com_lenovo_pay_waiver_privilege"));
        }
        if (cancelTipFlag == TipsDataBean.CANCEL_TIP_CBV_FLAG || cancelTipFlag == TipsDataBean.CANCEL_TIP_CBA_FLAG) {
            com_lenovo_pay_cancel_left_btn.setText(ResourceProxy.getString(mContext, "com_lenovo_pay_waiver_privilege"));
        }

        com_lenovo_pay_cancel_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkAnalytics.INIT.trackEvent(mContext,"mobile_pay", "quit_doublecheck");
                PayCancelDialog.this.dismiss();
                // payFrgAction is supplied after construction by setPayFrgAction; while it is
                // null, the click only dismisses the dialog and logs the event.
                if (payFrgAction != null) {
                    payFrgAction.onBackGame(false, false, true);
                }
            }
        });
        com_lenovo_pay_cancel_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkAnalytics.INIT.trackEvent(mContext,"mobile_pay", "return_doublecheck");
                PayCancelDialog.this.dismiss();
            }
        });

        // The flag and tip text are read once in initView and passed here, so the text and the
        // labels come from the same tipsResult values.
        bindPrivilegeText(cancelTipFlag, cancelTip);

    }

    private void bindPrivilegeText(int cancelTipFlag, String cancelTip) {
        // Only CANCEL_TIP_CBV_UR_FLAG adds a link. Its tip is extended with the contact string and
        // passed to SpannableUtils.bgClickTextSpan with the link color and a handler that opens
        // customer service. For example, tip "A" and contact "B" give the text "AB" with "B" as
        // the target.
        if(cancelTipFlag == TipsDataBean.CANCEL_TIP_CBV_UR_FLAG ) {
            int linkTextColor = mContext.getResources().getColor(ResourceProxy.getColor(mContext, "com_lenovo_pay_center_blue"));
            String bindString = getContext().getString(ResourceProxy.getString(getContext(), "com_lenovo_pay_contact"));
            cancelTip += bindString;
            SpannableStringBuilder spannableStr = SpannableUtils
                    .bgClickTextSpan(linkTextColor, bindString, cancelTip, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginRestrictionHelper.INIT.openCustomerService(getContext());
                        }
                    });
            com_lenovo_pay_cancel_tips.setText(spannableStr);
            // Without LinkMovementMethod the TextView would not deliver taps to the clickable
            // span.
            com_lenovo_pay_cancel_tips.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            // For every other flag the tip is shown as plain text, with no contact link.
            com_lenovo_pay_cancel_tips.setText(cancelTip);
        }


    }

}
