/*
 * Builds the cashier screen for one order: it binds the layout's views, shows the channels for
 * paying any remaining charge, the amounts, the coupon and balance-deduction lines, and an
 * equity/tip area. It reads shared state from PaySdk.INIT and static fields of PayCenterFrg, and
 * routes the close, coupon, pay and detail clicks to payFrgAction, a cancel dialog or a popup.
 * bindData reads orderRequest, so setOrderInfo must run before bindData gets past its early
 * return. The equity area starts in a loading state, and refreshEquity or showEquityError later
 * replaces it. The chosen channel is tracked twice: in each PayTypeBean's isSelected flag and in
 * payTypeSelect, which the adapters keep in step.
 */
package com.lenovo.telsanix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lenovo.game.utility.SDKUtility;
import com.lenovo.game.utility.Utility;
import com.lenovo.telsanix.action.PayFrgAction;
import com.lenovo.telsanix.bean.PayTypeBean;
import com.lenovo.telsanix.ui.base.LeBaseView;
import com.lenovo.telsanix.uitils.ResourceProxy;
import com.lenovo.telsanix.uitils.SpannableUtils;
import com.lenovo.telsanix.view.CheckView;

import app.pay.cashier.PaySdk;
import app.pay.cashier.PayUrls;
import telsanix.sdk.request.ChargeOrder;
import telsanix.sdk.core.SdkAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Public view fields are looked up by resource name in initView; the methods below assume initView
 * has run.
 */
public class PayOrderCenterView extends LeBaseView {
    public ImageView com_lenovo_pay_iv_center_close;
    public TextView com_lenovo_pay_center_title;
    public LinearLayout com_lenovo_ll_center_coupon;
    public TextView com_lenovo_tv_coupon_pay;
    public ImageView com_lenovo_iv_coupon_pay_next;
    public TextView com_lenovo_tv_vcoin_pay;
    public TextView com_lenovo_tv_pay_charge;
    public GridView com_lenovo_gv_pay_type;
    /**
     * Seeded from PaySdk.INIT.selectedPayType in bindData, then reassigned by either adapter while
     * rows render or on a row click; doCharge pays with it.
     */
    public PayTypeBean payTypeSelect;
    /**
     * After bindData this is the same list object held by PaySdk.INIT, so isSelected flags the
     * adapters flip are seen by anything else holding that list.
     */
    public List<PayTypeBean> currPhonetypes = new ArrayList<>();
    /**
     * Captured once in initView; bindData uses it to choose the list adapter (landscape) or the
     * grid adapter (other orientations).
     */
    public boolean isLand;
    public PayFrgAction payFrgAction;
    public ChargeOrder orderRequest;
    public ListView com_lenovo_lv_pay_type;
    public TextView com_lenovo_vip_level_des;
    public TextView com_lenovo_vip_level_title;
    public ProgressBar com_lenovo_pay_vip_pb;
    public FrameLayout com_lenovo_vip_no_parent;

    public LinearLayout com_lenovo_pay_no_charge_parent;
    public boolean isEmulator;
    public ScrollView com_lenovo_vip_scroll;

    public TextView com_lenovo_pay_vip_des;
    public TextView com_lenovo_pay_limit;
    public TextView com_lenovo_equity_vip_title;
    public TextView com_lenovo_equity_vip_title_des;
    public ImageView com_lenovo_equity_vip_details;
    public LinearLayout com_lenovo_vip_load_error;

    /**
     * The three detail texts are copied from tipsResult in refreshEquity; they decide whether the
     * detail icon shows and fill the detail popup.
     */
    public String desActivities;
    public String desConsumeBackVip;
    public String desConsumeBackAc;

    public PayOrderCenterView(Activity activity, ViewGroup parent) {
        // The layout id is resolved by name through ResourceProxy rather than by a generated
        // constant.
        super(activity, parent, ResourceProxy.getLayout(activity, "com_lenovo_pay_order_center"));
    }


    @Override
    public void initView() {
        SdkAnalytics.INIT.trackEvent(mContext, "mobile_pay", "open_cashierdesk");
        // Read only here, so a rotation does not switch between list and grid unless the view is
        // created again.
        isLand = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        com_lenovo_pay_iv_center_close = findView("com_lenovo_pay_iv_center_close");
        com_lenovo_pay_iv_center_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkAnalytics.INIT.trackEvent(mContext, "mobile_pay", "quit_cashierdesk");
                // A non-zero cancelTipFlag asks for a confirmation dialog; without tips or with
                // flag 0 the close goes straight back through the action.
                if (PaySdk.INIT.tipsResult != null && PaySdk.INIT.tipsResult.cancelTipFlag() != 0) {
                    showCancelPayDialog();
                } else if (payFrgAction != null) {
                    payFrgAction.onBackGame(false, false, true);
                }
            }
        });

        com_lenovo_pay_center_title = findView("com_lenovo_pay_center_title");

        com_lenovo_ll_center_coupon = findView("com_lenovo_ll_center_coupon");
        com_lenovo_ll_center_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentCouponList();
            }
        });

        com_lenovo_tv_coupon_pay = findView("com_lenovo_tv_coupon_pay");

        com_lenovo_iv_coupon_pay_next = findView("com_lenovo_iv_coupon_pay_next");

        com_lenovo_tv_vcoin_pay = findView("com_lenovo_tv_vcoin_pay");

        com_lenovo_tv_pay_charge = findView("com_lenovo_tv_pay_charge");
        com_lenovo_tv_pay_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A charge amount of 0 means nothing is left to charge, so the order is paid
                // through comfirmPay; any other amount starts a charge with the selected channel.
                if (PayCenterFrg.chargeAmount == 0) {
                    comfirmPay();
                } else {
                    doCharge(payTypeSelect);
                }
            }
        });

        com_lenovo_lv_pay_type = findView("com_lenovo_lv_pay_type");

        com_lenovo_gv_pay_type = findView("com_lenovo_gv_pay_type");

        com_lenovo_pay_vip_des = findView("com_lenovo_pay_vip_des");
        com_lenovo_pay_limit = findView("com_lenovo_pay_limit");
        com_lenovo_equity_vip_details = findView("com_lenovo_equity_vip_details");
        com_lenovo_equity_vip_title = findView("com_lenovo_equity_vip_title");
        com_lenovo_equity_vip_title_des = findView("com_lenovo_equity_vip_title_des");

        com_lenovo_vip_scroll = findView("com_lenovo_vip_scroll");

        com_lenovo_equity_vip_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEquityVipDetail();
            }
        });

        // The scroll area is made visible on every init, whatever its state in the layout.
        com_lenovo_vip_scroll.setVisibility(View.VISIBLE);

        com_lenovo_pay_no_charge_parent = findView("com_lenovo_pay_no_charge_parent");

        // Swallows clicks so they don't reach the views below
        com_lenovo_pay_no_charge_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                return;
            }
        });

        com_lenovo_vip_no_parent = findView("com_lenovo_vip_no_parent");
        // Hidden here, but showEquityLoad below shows it again with the spinner, so the net start
        // state is loading.
        com_lenovo_vip_no_parent.setVisibility(View.GONE);

        com_lenovo_pay_vip_pb = findView("com_lenovo_pay_vip_pb");

        com_lenovo_vip_load_error = findView("com_lenovo_vip_load_error");

        com_lenovo_vip_level_des = findView("com_lenovo_vip_level_des");
        com_lenovo_vip_level_title = findView("com_lenovo_vip_level_title");
        // Runs only after every findView above, since bindData and refreshMoney write into these
        // views.
        bindData();
        // Order matters: the loading state is set first so that refreshEquity can clear it when
        // tips are already present; if they are not, the spinner stays until refreshEquity or
        // showEquityError is called later.
        showEquityLoad();
        // Tips that arrived before the view was attached are shown at once.
        refreshEquity();
    }

    /**
     * Chooses otherChannelList on an emulator and channelList otherwise. If that list or the
     * selected type is null it returns early, leaving the title, adapters and money lines as they
     * were.
     */
    public void bindData() {
        isEmulator = PaySdk.INIT.isEmulator;
        if (isEmulator) {
            currPhonetypes = PaySdk.INIT.otherChannelList;
        } else {
            currPhonetypes = PaySdk.INIT.channelList;
        }
        if (currPhonetypes == null || PaySdk.INIT.selectedPayType == null) {
            return;
        }
        payTypeSelect = PaySdk.INIT.selectedPayType;
        // orderRequest must already be set through setOrderInfo, or this call fails with a
        // NullPointerException.
        String orderDesc = orderRequest.getOrderDesc();

        // Title is the order description, a dash, then PayCenterFrg.amount formatted by
        // SpannableUtils.feeToRNY.
        com_lenovo_pay_center_title.setText(orderDesc + "-"
                + SpannableUtils.feeToRNY(mContext, "com_lenovo_pay_rnb", PayCenterFrg.amount));
        if (isLand) {
            if (com_lenovo_lv_pay_type != null) {
                MyListAdapter myListAdapter = new MyListAdapter(mContext, currPhonetypes);
                com_lenovo_lv_pay_type.setAdapter(myListAdapter);
            }
        } else {
            if (com_lenovo_gv_pay_type != null) {
                MyGridAdapter myGridAdapter = new MyGridAdapter(mContext, currPhonetypes);
                // One column per channel keeps every channel on a single row; for example, three
                // channels give three columns.
                com_lenovo_gv_pay_type.setNumColumns(currPhonetypes.size());
                com_lenovo_gv_pay_type.setAdapter(myGridAdapter);
            }
        }
        // The money lines are refreshed only on the full path; the early return above skips them.
        refreshMoney();
    }

    /**
     * Rebinds from the shared PaySdk.INIT and PayCenterFrg state, so changes made while the screen
     * was away are shown; fresh adapters are created on each call.
     */
    public void onResume() {
        bindData();
    }

    /**
     * Fills three parts from PayCenterFrg statics: the pay button and no-charge overlay, the
     * coupon line, and the balance-deduction line.
     */
    public void refreshMoney() {
        if (PayCenterFrg.chargeAmount == 0) {
            // With nothing to charge, the overlay is shown over the channel area (its click
            // listener swallows taps) and the button reads as an immediate pay.
            com_lenovo_pay_no_charge_parent.setVisibility(View.VISIBLE);
            com_lenovo_tv_pay_charge.setText(ResourceProxy.getString(mContext, "com_lenovo_pay_immediate"));
        } else {
            com_lenovo_pay_no_charge_parent.setVisibility(View.GONE);
            String chargeStr = mContext.getResources().getString(ResourceProxy.getString(mContext, "com_lenovo_lsf_pay_card_charge"));
            com_lenovo_tv_pay_charge.setText(chargeStr + SpannableUtils.feeToRNY(mContext, "com_lenovo_pay_rnb", PayCenterFrg.chargeAmount));
        }
        // Coupon line priority: an applied coupon amount first, then unlimited vouchers, then any
        // other coupons, else the empty-coupon text; the next arrow is gray only in that last
        // case.
        if (PayCenterFrg.couponRealCoin > 0) {
            com_lenovo_iv_coupon_pay_next.setImageResource(ResourceProxy.getDrawable(mContext, "com_lenovo_pay_next_black"));
            com_lenovo_tv_coupon_pay.setText("-" + SpannableUtils.feeToRNY(mContext, "com_lenovo_pay_rnb", PayCenterFrg.couponRealCoin));
            com_lenovo_tv_coupon_pay.setTextColor(mContext.getResources().getColor(ResourceProxy.getColor(mContext, "com_lenovo_pay_center_red")));
        } else if (PaySdk.INIT.unlimitedVoucherCount > 0) {
            // The voucher amount shown is capped at the order amount when that amount is positive;
            // for example, maxVoucherAmount 1000 with amount 600 shows 600/100 = 6.0, while an
            // amount of 0 leaves 1000 uncapped (10.0).
            float amount = PaySdk.INIT.maxVoucherAmount;
            if (amount > PayCenterFrg.amount && PayCenterFrg.amount > 0) {
                amount = PayCenterFrg.amount;
            }
            com_lenovo_iv_coupon_pay_next.setImageResource(ResourceProxy.getDrawable(mContext, "com_lenovo_pay_next_black"));
            com_lenovo_tv_coupon_pay.setText(SpannableUtils.formatStr(mContext,
                    "com_lenovo_pay_no_coupons_des", PaySdk.INIT.unlimitedVoucherCount, amount / 100.0f));
            com_lenovo_tv_coupon_pay.setTextColor(mContext.getResources().getColor(ResourceProxy.getColor(mContext, "com_lenovo_pay_center_red")));
        } else {
            if (PayCenterFrg.couponNums > 0) {
                com_lenovo_iv_coupon_pay_next.setImageResource(ResourceProxy.getDrawable(mContext, "com_lenovo_pay_next_black"));
                com_lenovo_tv_coupon_pay.setText(ResourceProxy.getString(mContext, "com_lenovo_pay_no_coupons"));
                com_lenovo_tv_coupon_pay.setTextColor(mContext.getResources().getColor(ResourceProxy.getColor(mContext, "com_lenovo_pay_center_text_gray")));
            } else {
                com_lenovo_iv_coupon_pay_next.setImageResource(ResourceProxy.getDrawable(mContext, "com_lenovo_pay_next_gray"));
                com_lenovo_tv_coupon_pay.setText(ResourceProxy.getString(mContext, "com_lenovo_pay_null_coupons"));
                com_lenovo_tv_coupon_pay.setTextColor(mContext.getResources().getColor(ResourceProxy.getColor(mContext, "com_lenovo_pay_center_text_gray")));
            }
        }
        // A positive deduction is shown in both units SpannableUtils derives from the same value;
        // otherwise the line shows a fixed "0".
        if (PayCenterFrg.deductByBalance > 0) {
            String vcion = SpannableUtils.feeToVCoin(PayCenterFrg.deductByBalance);
            String rmb = SpannableUtils.feeToRNY(PayCenterFrg.deductByBalance);
            com_lenovo_tv_vcoin_pay.setText(SpannableUtils.formatStr(mContext, "com_lenovo_pay_v_spend", vcion, rmb));
        } else {
            com_lenovo_tv_vcoin_pay.setText(SpannableUtils.formatStr(mContext, "com_lenovo_pay_v_unit", "0"));
        }
    }

    /**
     * Does nothing when typeBean is null, the charge amount is not positive, or no action is set.
     * A bean whose isWeiXinMB is true is used only when PayUrls.checkWeChatInstalled returns true.
     */
    private void doCharge(PayTypeBean typeBean) {

        if (typeBean != null) {
            if (PayCenterFrg.chargeAmount > 0 && payFrgAction != null) {
                if (!typeBean.isWeiXinMB() || PayUrls.checkWeChatInstalled(mContext)) {
                    // The numeric pay type becomes a string by concatenation, so payType 3 is sent
                    // as "3".
                    orderRequest.setPayType(typeBean.payType + "");
                    orderRequest.setProductCode(mContext, typeBean.getTelsaNixType());
                    // The order request is changed in place before being handed on, so it keeps
                    // this pay type and product code afterwards.
                    payFrgAction.onDoCharge(orderRequest);
                }
            }
        }
    }

    /**
     * Repeats the zero-charge check from the click handler, then stamps the order with the fixed
     * pay type "05" and product code "vb" before handing it to onDoPay.
     */
    private void comfirmPay() {
        if (PayCenterFrg.chargeAmount == 0 && payFrgAction != null) {
            orderRequest.setPayType("05");
            orderRequest.setProductCode(mContext, "vb");
            payFrgAction.onDoPay(orderRequest);
        }
    }

    /**
     * Does nothing until tipsResult exists and initView has found the views. Otherwise it clears
     * the loading and error states and fills the VIP level, VIP-back and limited lines from the
     * tips.
     */
    public void refreshEquity() {
        if (PaySdk.INIT.tipsResult != null && com_lenovo_vip_no_parent != null) {
            com_lenovo_vip_no_parent.setVisibility(View.GONE);
            com_lenovo_vip_load_error.setVisibility(View.GONE);
            com_lenovo_pay_vip_pb.setVisibility(View.GONE);

            desActivities = PaySdk.INIT.tipsResult.desActivities();
            desConsumeBackVip = PaySdk.INIT.tipsResult.desConsumeBackVip();
            desConsumeBackAc = PaySdk.INIT.tipsResult.desConsumeBackAc();
            // The detail icon needs at least one of the three texts just copied to be non-empty.
            com_lenovo_equity_vip_details.setVisibility(hasEquityVipDetail() ? View.VISIBLE : View.GONE);

            com_lenovo_vip_no_parent.setVisibility(View.GONE);

            String vipLevelTip = PaySdk.INIT.tipsResult.beforeVipLevelTip();
            // The level title and its text are shown or hidden together, keyed on the tip being
            // non-empty.
            if (!TextUtils.isEmpty(vipLevelTip)) {
                com_lenovo_vip_level_des.setText(vipLevelTip);
                com_lenovo_vip_level_des.setVisibility(View.VISIBLE);
                com_lenovo_vip_level_title.setVisibility(View.VISIBLE);
            } else {
                com_lenovo_vip_level_des.setVisibility(View.GONE);
                com_lenovo_vip_level_title.setVisibility(View.GONE);
            }
            int redColor = mContext.getResources().getColor(ResourceProxy.getColor(mContext, "com_lenovo_pay_center_red"));
            int white = mContext.getResources().getColor(ResourceProxy.getColor(mContext, "com_lenovo_pay_center_white"));
            // Badge padding values: 2dp top and bottom; 15dp is passed for the VIP badge and 10dp
            // for the limited badge further down.
            int topBottom = SDKUtility.dp2px(mContext, 2);
            int maxWidth = SDKUtility.dp2px(mContext, 15);
            SpannableString spannableString = null;

            String beforeConsumeBackVip = PaySdk.INIT.tipsResult.beforeConsumeBackVip();
            String beforeConsumeBackAc = PaySdk.INIT.tipsResult.beforeConsumeBackAc();
            com_lenovo_equity_vip_title.setVisibility(View.VISIBLE);
            com_lenovo_equity_vip_title_des.setVisibility(View.VISIBLE);
            // The subtitle needs both tips present, while the title hides only when both are
            // empty; for example, VIP text present and limited text empty keeps the title and
            // hides the subtitle.
            if (TextUtils.isEmpty(beforeConsumeBackVip) || TextUtils.isEmpty(beforeConsumeBackAc)) {
                com_lenovo_equity_vip_title_des.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(beforeConsumeBackVip) && TextUtils.isEmpty(beforeConsumeBackAc)) {
                com_lenovo_equity_vip_title.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(beforeConsumeBackVip)) {
                com_lenovo_pay_vip_des.setVisibility(View.GONE);
            } else {
                String vip_privilege = mContext.getString(ResourceProxy.getString(mContext, "com_lenovo_pay_center_vip_privilege"));
                // The badge label is joined to the tip with two spaces; roundBgToText is given the
                // label separately to draw it red on white.
                String vip_des = vip_privilege + "  " + beforeConsumeBackVip;
                spannableString = SpannableUtils.roundBgToText(redColor, white, topBottom,
                        maxWidth, vip_privilege, vip_des);
                com_lenovo_pay_vip_des.setText(spannableString);
                com_lenovo_pay_vip_des.setVisibility(View.VISIBLE);
            }

            int padding = SDKUtility.dp2px(mContext, 10);
            // Only visibility depends on the tip; the text below is built and set in both cases.
            if (TextUtils.isEmpty(beforeConsumeBackAc)) {
                com_lenovo_pay_limit.setVisibility(View.GONE);
            } else {
                com_lenovo_pay_limit.setVisibility(View.VISIBLE);
            }
            String limited = mContext.getString(ResourceProxy.getString(mContext, "com_lenovo_pay_center_limited"));
            String limitesDesc = limited + "  " + beforeConsumeBackAc;
            spannableString = SpannableUtils.roundBgToText(redColor, white, topBottom,
                    padding, limited, limitesDesc);
            com_lenovo_pay_limit.setText(spannableString);

        }
    }

    /**
     * True when any one of the three detail texts is non-empty; all three null gives false.
     */
    public boolean hasEquityVipDetail() {
        return (!TextUtils.isEmpty(desActivities)) || (!TextUtils.isEmpty(desConsumeBackVip)) || (!TextUtils.isEmpty(desConsumeBackAc));
    }

    /**
     * Must be called before bindData passes its early return, which reads the order description
     * from this object.
     */
    public void setOrderInfo(ChargeOrder ChargeOrder) {
        this.orderRequest = ChargeOrder;
    }

    public void setPayFrgAction(PayFrgAction payFrgAction) {
        this.payFrgAction = payFrgAction;
    }

    /**
     * Landscape row adapter over the channel list, showing each channel's icon, name and a
     * CheckView reflecting isSelected.
     */
    public class MyListAdapter extends BaseAdapter {
        public List<PayTypeBean> payTypeBeans;
        public Context mContext;

        public MyListAdapter(Context context, List<PayTypeBean> payTypeBeans) {
            mContext = context;
            this.payTypeBeans = payTypeBeans;
        }

        @Override
        public int getCount() {
            return payTypeBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return payTypeBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated with the parent for layout params but not attached, as AdapterView
                // requires.
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(ResourceProxy.getLayout(mContext, "com_lenovo_item_list_pay_view"), viewGroup, false);
                viewHolder = new ViewHolder(convertView);
                // The holder rides on the recycled row, so findViewById and the CheckView creation
                // happen only once per inflated row.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final PayTypeBean payTypeBean = payTypeBeans.get(i);
            viewHolder.cv_pay_type_select.setChecked(payTypeBean.isSelected);
            // Rendering a selected row also points payTypeSelect at it, keeping the field in step
            // with the flags after notifyDataSetChanged.
            if (payTypeBean.isSelected) {
                payTypeSelect = payTypeBean;
            }
            viewHolder.ic_pay_type.setImageResource(payTypeBean.getPayTypeIc(mContext));
            viewHolder.tv_pay_type.setText(payTypeBean.getPayTypeName(mContext));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking another row clears the old bean's flag and sets the clicked one;
                    // for example, A selected then B clicked leaves A false, B true and
                    // payTypeSelect B. Clicking the selected row changes nothing but the redraw.
                    if (!payTypeSelect.equals(payTypeBean)) {
                        payTypeSelect.isSelected = false;
                    }
                    if (!payTypeBean.isSelected) {
                        payTypeBean.isSelected = true;
                    }
                    // After the step above the clicked bean is always selected, so payTypeSelect
                    // always ends on it.
                    if (payTypeBean.isSelected) {
                        payTypeSelect = payTypeBean;
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public View itemView;
            public ImageView ic_pay_type;
            public TextView tv_pay_type;
            public CheckView cv_pay_type_select;
            public FrameLayout com_lenovo_fl_pay_select;

            public ViewHolder(View itemView) {
                this.itemView = itemView;
                this.ic_pay_type = itemView.findViewById(ResourceProxy.getId(mContext, "com_lenovo_iv_pay_type"));
                this.tv_pay_type = itemView.findViewById(ResourceProxy.getId(mContext, "com_lenovo_tv_pay_type"));
                this.com_lenovo_fl_pay_select = itemView.findViewById(ResourceProxy.getId(mContext, "com_lenovo_fl_pay_select"));
                // The check mark is created in code and added into the row's frame, not declared
                // in the row layout.
                this.cv_pay_type_select = new CheckView(mContext);
                this.cv_pay_type_select.setBigSize(false);
                // Size comes from Utility.getDensityDimen with 15 and is set after
                // setBigSize(false).
                this.cv_pay_type_select.setmSize(Utility.getDensityDimen(mContext, 15));
                this.com_lenovo_fl_pay_select.addView(cv_pay_type_select);
            }


        }
    }

    /**
     * Adapter used outside landscape; same selection rules as the list adapter, but selection is
     * shown by a check image and a swapped background drawable.
     */
    public class MyGridAdapter extends BaseAdapter {
        public List<PayTypeBean> payTypeBeans;
        public Context mContext;

        public MyGridAdapter(Context context, List<PayTypeBean> payTypeBeans) {
            mContext = context;
            this.payTypeBeans = payTypeBeans;
        }

        @Override
        public int getCount() {
            return payTypeBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return payTypeBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            MyGridAdapter.ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(ResourceProxy.getLayout(mContext, "com_lenovo_item_pay_type_view"), viewGroup, false);
                viewHolder = new MyGridAdapter.ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyGridAdapter.ViewHolder) convertView.getTag();
            }
            final PayTypeBean payTypeBean = payTypeBeans.get(i);
            if (payTypeBean.isSelected) {
                payTypeSelect = payTypeBean;
            }
            // Both the check image and the background follow isSelected on every bind, so recycled
            // cells do not keep a stale look.
            viewHolder.pay_gv_select.setVisibility(payTypeBean.isSelected ? View.VISIBLE : View.GONE);
            viewHolder.fl_pay_type.setBackgroundResource(ResourceProxy.getDrawable(mContext, payTypeBean.isSelected ? "com_lenovo_pay_gv_selected_bg" : "com_lenovo_pay_gv_normal_bg"));
            viewHolder.ic_pay_type.setImageResource(payTypeBean.getPayTypeIc(mContext));
            viewHolder.tv_pay_type.setText(payTypeBean.getPayTypeName(mContext));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same click rule as the list rows: the old bean's flag is cleared, the
                    // clicked bean becomes the only selected one and payTypeSelect moves to it.
                    if (!payTypeSelect.equals(payTypeBean)) {
                        payTypeSelect.isSelected = false;
                    }
                    if (!payTypeBean.isSelected) {
                        payTypeBean.isSelected = true;
                    }
                    if (payTypeBean.isSelected) {
                        payTypeSelect = payTypeBean;
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public View itemView;

            public ImageView ic_pay_type;

            public FrameLayout fl_pay_type;
            public TextView tv_pay_type;
            public ImageView pay_gv_select;

            public ViewHolder(View itemView) {
                this.itemView = itemView;
                this.fl_pay_type = itemView.findViewById(ResourceProxy.getId(mContext, "com_lenovo_fl_pay_type"));
                this.ic_pay_type = itemView.findViewById(ResourceProxy.getId(mContext, "com_lenovo_iv_pay_type"));
                this.tv_pay_type = itemView.findViewById(ResourceProxy.getId(mContext, "com_lenovo_tv_pay_type"));
                this.pay_gv_select = itemView.findViewById(ResourceProxy.getId(mContext, "com_lenovo_pay_gv_select"));
            }


        }
    }

    /**
     * Without an action set, tapping the coupon row does nothing.
     */
    private void intentCouponList() {
        if (payFrgAction != null) {
            payFrgAction.onShowCouponLists();
        }
    }

    /*
     *展示cancel对话框
     */
    private void showCancelPayDialog() {
        // The dialog gets this view's payFrgAction; with no action set it receives null.
        PayCancelDialog dialog = new PayCancelDialog(mContext);
        dialog.setPayFrgAction(payFrgAction);
        dialog.show();
    }

    /**
     * Uses the texts cached by refreshEquity and anchors the popup to contentView; it does nothing
     * until tipsResult exists.
     */
    private void showEquityVipDetail() {
        if (PaySdk.INIT.tipsResult != null) {
            PayVipEquityPopup.with().bulidVipEquity(mContext, desActivities, desConsumeBackVip, desConsumeBackAc)
                    .layoutDown(contentView);
        }
    }

    /**
     * Loading state: container and spinner visible, error hidden; initView calls it once before
     * refreshEquity.
     */
    private void showEquityLoad() {
        if (com_lenovo_vip_no_parent != null) {
            com_lenovo_vip_no_parent.setVisibility(View.VISIBLE);
            com_lenovo_vip_load_error.setVisibility(View.GONE);
            com_lenovo_pay_vip_pb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Error state: container and error visible, spinner hidden; a later refreshEquity call hides
     * all three again.
     */
    public void showEquityError() {
        if (com_lenovo_vip_no_parent != null) {
            com_lenovo_vip_no_parent.setVisibility(View.VISIBLE);
            com_lenovo_vip_load_error.setVisibility(View.VISIBLE);
            com_lenovo_pay_vip_pb.setVisibility(View.GONE);
        }
    }


}
