/*
 * Lets the user pick at most one voucher from a list, or pick none, and hands the chosen voucher
 * to PayFrgAction.onBackCoupon when the dialog is dismissed. The inner adapter draws each
 * VoucherBean; vouchers with vbIsLimit set are greyed, have no check box and ignore taps.
 * Selection lives in both VoucherBean.isSelected and the dialog's couponBeanSelect, which the
 * adapter, the no-use button and the dismiss listener all read and write. setPayFrgAction must be
 * called before dismissal for the result to be delivered.
 */
package com.lenovo.telsanix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.telsanix.action.PayFrgAction;
import com.lenovo.telsanix.bean.VoucherBean;
import com.lenovo.telsanix.uitils.ResourceProxy;
import com.lenovo.telsanix.uitils.SpannableUtils;
import com.lenovo.telsanix.view.CheckView;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券选择方式 以及优惠券列表的dialog
 */
public class PayCouponsDialog extends Dialog {

    //优惠券列表的相关的视图
    public ImageView com_lenovo_iv_coupons_back;//优惠券返回信息的按钮
    public LinearLayout com_lenovo_ll_no_coupons;//没有优惠券的视图
    public TextView com_lenovo_tv_no_use_coupon;//不使用优惠券
    public ListView com_lenovo_lv_coupons;//优惠券的列表


    public Context mContext;
    /**
     * Replaced by the constructor argument, which may be null; initView checks for that.
     */
    public List<VoucherBean> couponBeans = new ArrayList<>();//传递过来的优惠券列表的集合
    public MyAdapter couponsAdapter;
    /**
     * Set by getView when it draws an item already marked selected and by a tap on a usable item.
     * It is read by the dismiss listener and the no-use button and is never set back to null.
     */
    public VoucherBean couponBeanSelect;//选中的选项
    public PayFrgAction payFrgAction;


    public PayCouponsDialog(Activity context, List<VoucherBean> couponBeans) {
        super(context, ResourceProxy.getStyle(context,"com_lenovo_ls_pay_theme_dialog"));
        this.mContext = context;
        this.couponBeans = couponBeans;
        setContentView(ResourceProxy.getLayout(context, "com_lenovo_layout_pay_coupons"));
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);

        setCanceledOnTouchOutside(true);
        // Runs on every dismissal: back button, outside touch, item tap or no-use. A result is
        // delivered only when both an action and a remembered voucher exist.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //这里回调返回的数据内容
                if (payFrgAction != null && couponBeanSelect != null) {
                    payFrgAction.onBackCoupon(couponBeanSelect);
                }
            }
        });

        initView();
    }

    private <T extends View> T findView(String viewName) {
        return findViewById(ResourceProxy.getId(getContext(), viewName));
    }


    /**
     * 优惠券列表展示的内容adapter
     */
    public class MyAdapter extends BaseAdapter {

        public Context mContext;
        /**
         * Receives the same list object as the dialog, so isSelected changes made here are visible
         * through the dialog's reference.
         */
        public List<VoucherBean> couponBeans = new ArrayList<>();

        public MyAdapter(Context mContext, List<VoucherBean> couponBeans) {
            this.mContext = mContext;
            this.couponBeans = couponBeans;
        }

        @Override
        public int getCount() {
            return couponBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return couponBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceProxy.getLayout(
                        getContext(), "com_lenovo_item_coupon_view"), parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final VoucherBean couponBean = couponBeans.get(position);


            //属性设置
            viewHolder.itemView.setBackgroundResource(getBackground(!couponBean.vbIsLimit, "com_lenovo_corner_coupon_use_7_bg", "com_lenovo_corner_coupon_unuse_7_bg"));

            viewHolder.tv_payment.setTextColor(getColor(!couponBean.vbIsLimit, "com_lenovo_pay_center_blue", "com_lenovo_pay_coupon_unuser_rbn"));
            viewHolder.tv_coupon_rule.setTextColor(getColor(!couponBean.vbIsLimit, "com_lenovo_pay_center_text_gray", "com_lenovo_pay_coupon_unuser_text"));
            viewHolder.tv_coupon_name.setTextColor(getColor(!couponBean.vbIsLimit, "com_lenovo_pay_center_text", "com_lenovo_pay_coupon_unuser_text"));
            viewHolder.tv_coupon_data.setTextColor(getColor(!couponBean.vbIsLimit, "com_lenovo_pay_center_text_gray", "com_lenovo_pay_coupon_unuser_text"));

            viewHolder.cv_coupon_select.setVisibility(couponBean.vbIsLimit ? View.GONE : View.VISIBLE);
            viewHolder.iv_coupon_unuse.setVisibility(couponBean.vbIsLimit ? View.VISIBLE : View.INVISIBLE);

            viewHolder.tv_coupon_details_content.setTextColor(getColor(!couponBean.vbIsLimit, "com_lenovo_pay_center_text_gray", "com_lenovo_pay_coupon_unuser_text"));

            // The check box reflects isSelected on every bind, because recycled rows carry the
            // previous item's state.
            viewHolder.cv_coupon_select.setChecked(couponBean.isSelected);

            // A preselected voucher becomes couponBeanSelect only once its row is drawn, so one
            // that is never drawn is not reported.
            if (couponBean.isSelected) {
                couponBeanSelect = couponBean;//默认选中
            }
            // Passing null for limited vouchers also clears a listener left on a recycled row.
            viewHolder.itemView.setOnClickListener(!couponBean.vbIsLimit ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping B while A is selected clears A, selects B, records B and dismisses.
                    // Tapping the selected A again deselects it and keeps the dialog open, with
                    // couponBeanSelect still pointing at A.
                    if (couponBeanSelect != null && !couponBeanSelect.equals(couponBean)) {
                        couponBeanSelect.isSelected = false;
                    }
                    couponBean.isSelected = !couponBean.isSelected;
                    notifyDataSetChanged();
                    //关闭优惠券dialog 回调 check记录 以及 刷新view
                    if (couponBean.isSelected) {
                        couponBeanSelect = couponBean;
                        dismiss();
                    }
                }
            } : null);

            String info = SpannableUtils.formatStr(
                    mContext, "com_lenovo_pay_coupon_item_rule_tip",
                    couponBean.vbLimitDesc);//限制使用描述

            viewHolder.tv_coupon_details_content.setText(info);

            //优惠券名字
            if (TextUtils.isEmpty(couponBean.vCurrencyCouponsName)) {
                //设置默认优惠券代金名称
                viewHolder.tv_coupon_name.setText(ResourceProxy.getString(mContext, "com_lenovo_pay_coupon_default_name"));
            } else {
                viewHolder.tv_coupon_name.setText(couponBean.vCurrencyCouponsName);
            }
            //有效日期
            viewHolder.tv_coupon_data.setText(
                    SpannableUtils.formatStr(mContext,
                            ResourceProxy.getString(mContext, "com_lenovo_pay_coupon_item_end_time"),
                            couponBean.expireDate));//到期时间

            // Both branches show availableAmount as the amount; only the rule line differs, giving
            // the full-reduction threshold or the generic limit text.
            if (couponBean.isFullReduct()) {
                viewHolder.tv_coupon_rule.setText(SpannableUtils.formatStr(mContext, "com_lenovo_pay_coupon_item_rule", couponBean.fullReductInfo_full));
                viewHolder.tv_payment.setText(SpannableUtils.feeToRNY(mContext, "com_lenovo_pay_rnb", couponBean.availableAmount));
            } else {
                viewHolder.tv_coupon_rule.setText(ResourceProxy.getString(mContext, "com_lenovo_pay_coupon_item_limit"));
                viewHolder.tv_payment.setText(SpannableUtils.feeToRNY(mContext, "com_lenovo_pay_rnb", couponBean.availableAmount));
            }

            return convertView;

        }

        /**
         * Resolves a drawable id by name, choosing trueId when the flag is set.
         */
        private int getBackground(boolean trueBackground, String trueId, String falseId) {
            int id = 0;
            if (trueBackground) {
                id = ResourceProxy.getDrawable(mContext, trueId);
            } else {
                id = ResourceProxy.getDrawable(mContext, falseId);
            }
            return id;
        }

        /**
         * Returns the resolved colour value, not the resource id, so it can go straight to
         * setTextColor.
         */
        private int getColor(boolean trueColor, String trueId, String falseId) {
            int id = 0;
            if (trueColor) {
                id = ResourceProxy.getColor(mContext, trueId);
            } else {
                id = ResourceProxy.getColor(mContext, falseId);
            }
            return mContext.getResources().getColor(id);
        }


        /**
         * Cache of the children views for a list item.
         */
        public class ViewHolder {
            public View itemView;
            public TextView tv_payment;//可抵用人民币的数量
            public TextView tv_coupon_rule;//优惠券规则
            public TextView tv_coupon_name;//优惠券名称
            public TextView tv_coupon_data;//有效期
            public FrameLayout fl_coupon_select;//check view
            public CheckView cv_coupon_select;//是否选中
            public ImageView iv_coupon_unuse;//是否可用标签
            public TextView tv_coupon_details_content;//优惠券具体描述

            public ViewHolder(View view) {
                this.itemView = view;
                this.tv_payment = view.findViewById(ResourceProxy.getId(mContext, "com_lenovo_coupon_tv_payment"));
                this.tv_coupon_rule = view.findViewById(ResourceProxy.getId(mContext, "com_lenovo_tv_coupon_rule"));
                this.tv_coupon_name = view.findViewById(ResourceProxy.getId(mContext, "com_lenovo_tv_coupon_name"));
                this.tv_coupon_data = view.findViewById(ResourceProxy.getId(mContext, "com_lenovo_tv_coupon_data"));
                this.fl_coupon_select = view.findViewById(ResourceProxy.getId(mContext, "com_lenovo_fl_coupon_select"));
                // The check view is created in code and added to its container once per inflated
                // row; recycled rows reuse it through the holder.
                this.cv_coupon_select = new CheckView(mContext);
                this.fl_coupon_select.addView(this.cv_coupon_select);
                this.iv_coupon_unuse = view.findViewById(ResourceProxy.getId(mContext, "com_lenovo_iv_coupon_unuse"));
                this.tv_coupon_details_content = view.findViewById(ResourceProxy.getId(mContext, "com_lenovo_tv_coupon_details_content"));
            }
        }


    }

    public void initView() {
        com_lenovo_iv_coupons_back = findView("com_lenovo_iv_coupons_back");
        com_lenovo_iv_coupons_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        com_lenovo_ll_no_coupons = findView("com_lenovo_ll_no_coupons");
        com_lenovo_tv_no_use_coupon = findView("com_lenovo_tv_no_use_coupon");
        com_lenovo_lv_coupons = findView("com_lenovo_lv_coupons");
        // With a null or empty list no adapter is set, and the no-coupons panel keeps its layout
        // visibility.
        if (couponBeans != null && couponBeans.size() > 0) {
            com_lenovo_ll_no_coupons.setVisibility(View.GONE);
            couponsAdapter = new MyAdapter(getContext(), couponBeans);
            com_lenovo_lv_coupons.setAdapter(couponsAdapter);
            couponsAdapter.notifyDataSetChanged();

        }

        //不使用优惠券，前提是已选中
        com_lenovo_tv_no_use_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag but leaves couponBeanSelect set, so the dismiss listener still
                // reports that voucher, now with isSelected false.
                if (couponBeanSelect != null && couponBeanSelect.isSelected) {
                    couponBeanSelect.isSelected = false;
                }
                dismiss();
            }
        });

    }

    /**
     * Without this call the dismiss listener reports nothing.
     */
    public void setPayFrgAction(PayFrgAction payFrgAction) {
        this.payFrgAction = payFrgAction;
    }
}
