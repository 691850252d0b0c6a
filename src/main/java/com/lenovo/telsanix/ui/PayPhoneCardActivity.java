/*
 * Lets the user pay with a prepaid phone card, using a grid of card denominations from
 * PhoneCardBiz, card number and password fields, and a pay button. Pressing pay first asks
 * UserAuthBiz whether the amount owed is over the user's limit, and only a confirmed over-limit
 * answer stops it. commit then checks the inputs against the selected denomination and starts a
 * chain of callbacks: ChargeBiz.doChargePay, then ChargeBiz.intentPhoneSdk with phoneFee, then
 * QueryBiz polling, whose toast finishes the activity through callback. Every failure along the
 * chain ends in showError, which closes the loading dialog and shows a message.
 */
package com.lenovo.telsanix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.telsanix.bean.PayCardLimitBean;
import com.lenovo.telsanix.bean.UserAuthBean;
import com.lenovo.telsanix.bean.UserBean;
import com.lenovo.telsanix.biz.ChargeBiz;
import com.lenovo.telsanix.biz.PhoneCardBiz;
import com.lenovo.telsanix.biz.QueryBiz;
import com.lenovo.telsanix.biz.UserAuthBiz;
import com.lenovo.telsanix.callback.ChargeCallback;
import com.lenovo.telsanix.callback.LimitCallBack;
import com.lenovo.telsanix.callback.QueryResultBack;
import com.lenovo.telsanix.callback.UserInfoCallBack;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.telsanix.uitils.ResourceProxy;
import com.lenovo.telsanix.uitils.SpannableUtils;
import com.lenovo.telsanix.uitils.Uitils;
import com.lenovo.payplussdk.api.TelsaNixCallBack;

import app.cache.HttpResponse2;
import app.pay.cashier.PaySdk;
import telsanix.sdk.request.ChargeOrder;
import telsanix.sdk.core.SdkAnalytics;
import telsanix.sdk.core.StatsReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 输入卡密
 */
@SuppressLint("NewApi")
public class PayPhoneCardActivity extends Activity {


    public ImageView com_lenovo_iv_pay_card_back;
    public GridView com_lenovo_gv_pay_card;
    public EditText com_lenovo_et_card_number;
    public EditText com_lenovo_et_card_passwd;
    /**
     * Shared error line: hidden at start and at each commit, and made visible with a message by
     * showError.
     */
    public TextView com_lenovo_tv_input_error;
    public TextView com_lenovo_tv_to_pay;
    public MyGridAdapter payCardAdapter;
    /**
     * Starts empty so the adapter has a list before data arrives; initData replaces it and
     * notifyCharge hands the new list to the adapter.
     */
    public List<PayCardLimitBean> mCardLimitBeans = new ArrayList<>();

    /**
     * Denomination currently marked selected. The grid click handler and commit both read it, so
     * it must be set before either runs, which the initData callback does.
     */
    public PayCardLimitBean lasetBeanSelected;
    /**
     * Amount passed to intentPhoneSdk, recomputed by notifyCharge from the selected cardLimit
     * times 100.
     */
    public int phoneFee;
    public ChargeOrder orderRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getLayout(this, "com_lenovo_activity_pay_phone_card"));
        // The intent must carry extras with a Serializable ChargeOrder under ORDER_REQUEST, as
        // startPhoneCardActivity puts there; commit does nothing while orderRequest is null.
        orderRequest = (ChargeOrder) getIntent().getExtras().getSerializable("ORDER_REQUEST");
        initView();
    }

    /**
     * 初始化布局.
     */
    private void initView() {
        com_lenovo_iv_pay_card_back = findView("com_lenovo_iv_pay_card_back");
        com_lenovo_iv_pay_card_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        com_lenovo_gv_pay_card = findView("com_lenovo_gv_pay_card");
        com_lenovo_gv_pay_card.setSelector(new ColorDrawable(Color.TRANSPARENT));
        payCardAdapter = new MyGridAdapter(this, mCardLimitBeans);
        com_lenovo_gv_pay_card.setAdapter(payCardAdapter);
        com_lenovo_et_card_number = findView("com_lenovo_et_card_number");
        com_lenovo_et_card_passwd = findView("com_lenovo_et_card_passwd");
        com_lenovo_tv_input_error = findView("com_lenovo_tv_input_error");
        com_lenovo_tv_input_error.setVisibility(View.INVISIBLE);
        com_lenovo_tv_to_pay = findView("com_lenovo_tv_to_pay");
        com_lenovo_tv_to_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit check runs before every submit, and its onSuccess path is the only way
                // into commit.
                gotoOverlimitPage(new LimitCallBack() {
                    @Override
                    public void onError() {
                        showError("com_lenovo_pay_limit_error");
                    }

                    @Override
                    public void onSuccess() {
                        commit();
                    }
                });
            }
        });
        // Views and the adapter exist before the data request, since its callback goes through
        // payCardAdapter.
        initData();
    }

    private void initData() {
        // The first denomination becomes the default selection, so the returned list is expected
        // to hold at least one entry; notifyCharge then pushes the list to the grid and derives
        // phoneFee.
        PhoneCardBiz.INIT.initPhoneCardData(new PhoneCardBiz.PayCardCallBack() {
            @Override
            public void onCallBack(List<PayCardLimitBean> payCardLimitBeans) {
                mCardLimitBeans = payCardLimitBeans;
                lasetBeanSelected = mCardLimitBeans.get(0);
                lasetBeanSelected.isSelected = true;
                notifyCharge();
            }
        });
    }

    private void commit() {
        if (orderRequest != null) {
            com_lenovo_tv_input_error.setVisibility(View.INVISIBLE);
            String cardNumber = com_lenovo_et_card_number.getText().toString();
            String cardPassword = com_lenovo_et_card_passwd.getText().toString();
            // The operator code comes only from the lengths of number and password; prefixing an
            // empty string turns it into text for the comparisons below and for the match against
            // cardType.
            String cardType = "" + Uitils.getOperator(cardNumber.length(), cardPassword.length());
            //    0移动、1联通、2电信.
            if (TextUtils.equals(cardType, "0")) {
                LogUtil.i("cardCharge", "---commit--：移动");
            }
            if (TextUtils.equals(cardType, "1")) {
                LogUtil.i("cardCharge", "---commit--：联通");
            }
            if (TextUtils.equals(cardType, "2")) {
                LogUtil.i("cardCharge", "---commit--：电信");
            }

            // Checks stop at the first failure: empty number, empty password, then an operator the
            // selected denomination does not list, e.g. a card that maps to "2" is rejected when
            // the selection's cardType is "01".
            if (TextUtils.isEmpty(cardNumber)) {
                showError("com_lenovo_lsf_pay_card_tip");
            } else if (TextUtils.isEmpty(cardPassword)) {
                showError("com_lenovo_lsf_pay_card_tip");
            } else if (!lasetBeanSelected.cardType.contains(cardType)) {
                showError("com_lenovo_lsf_pay_error_limit_to_num");
            } else {
                // The loading dialog cannot be cancelled by the user; each failure callback below
                // removes it through showError.
                PaySdk.INIT.showLoading(this, "com_lenovo_pay_card_chargeing", false);
                toDoCharge(orderRequest, cardType, cardNumber, cardPassword);
            }
        }
    }

    /**
     * 发起充值.
     */
    private void toDoCharge(ChargeOrder request, final String type, final String number, final String passWord) {
        // Step one: only onSuccess, with the order it returns, continues to the card submission;
        // network errors and failed responses show different messages.
        ChargeBiz.INIT.doChargePay(this, request, new ChargeCallback() {

            @Override
            public void onError() {
                showError("com_lenovo_pay_net_error");
            }

            @Override
            public void onFailed(ChargeOrder response) {
                showError("com_lenovo_pay_data_error");
            }

            @Override
            public void onSuccess(ChargeOrder request) {
                doPaySdkCharge(request, type, number, passWord);
            }
        });
    }

    /**
     * 提交卡数据.
     */
    private void doPaySdkCharge(final ChargeOrder request, final String type, final String number, final String passWord) {
        // Step two sends card type, number, password and phoneFee; on success the order is marked
        // checked and a payment event tracked before the result is polled. onBackQR has an empty
        // body here.
        ChargeBiz.INIT.intentPhoneSdk(this, request, phoneFee, type, number, passWord, new TelsaNixCallBack() {

            @Override
            public void onFailed(String orderId, String stateCode, String errMsg) {
                showError("com_lenovo_pay_data_error");
            }

            @Override
            public void onSucess(String orderId, String stateCode, String errInfo) {
                orderRequest.setChecked(PayPhoneCardActivity.this, true);
                SdkAnalytics.INIT.trackPaySuccess(PayPhoneCardActivity.this, orderRequest.getProductCode());
                queryResult(request, false);
            }

            @Override
            public void onBackQR(String codeUrl, Bitmap bitmap) {

            }
        });
    }

    /**
     * Both outcomes show a toast with callback, so the activity finishes either way; an error only
     * changes the message to say the card was submitted rather than charged.
     */
    private void queryResult(ChargeOrder request, boolean isQr) {
        QueryBiz.INIT.pollingQuery(this, request, isQr, new QueryResultBack() {

            @Override
            public void onError(String orderId, int code, String msg) {
                PaySdk.INIT.showToast(PayPhoneCardActivity.this, "com_lenovo_pay_card_commit_succ", callback);
            }

            @Override
            public void onSuccess(String orderId, String msg) {
                PaySdk.INIT.showToast(PayPhoneCardActivity.this, "com_lenovo_pay_card_charge_succ", callback);
            }
        });
    }

    /**
     * Runs when the toast from queryResult ends: it closes the activity and returns false.
     */
    public Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            finish();
            return false;
        }
    };

    /**
     * 显示错误信息.
     */
    private void showError(String errorTip) {
        // Dismissing first clears the loading dialog from commit, so a failure leaves the form
        // usable; errorTip is a string resource name resolved at run time.
        PaySdk.INIT.dismissDialogs();
        if (com_lenovo_tv_input_error != null) {
            com_lenovo_tv_input_error.setVisibility(View.VISIBLE);
            com_lenovo_tv_input_error.setText(ResourceProxy.getString(this, errorTip));
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Looks up a view by resource name through ResourceProxy; the result is cast to whatever type
     * the caller assigns it to.
     */
    public <T extends View> T findView(String viewId) {
        return findViewById(ResourceProxy.getId(this, viewId));
    }

    private void gotoOverlimitPage(final LimitCallBack limitCallBack) {
        // Amount owed is read from static fields of PayCenterFrg, total minus coupon, and sent as
        // text.
        int needpay = PayCenterFrg.amount - PayCenterFrg.couponRealCoin;
        UserAuthBiz.INIT.getUserAuth(this, needpay + "", new UserInfoCallBack() {
            @Override
            public void onError(HttpResponse2 response) {
                // A failed auth request does not block payment; it proceeds as if within limit.
                limitCallBack.onSuccess();
            }

            @Override
            public void onSuccess(HttpResponse2 response, UserAuthBean data) {
                UserBean userBean = data.userBean;
                // Only a present user flagged over limit stops the payment, and an event is
                // reported first.
                if (userBean != null && userBean.isOverLimit()) {
                    StatsReporter.reportResult("cashier_click_overlimit", null);
                    limitCallBack.onError();
                } else {
                    limitCallBack.onSuccess();
                }
            }
        });
    }

    /**
     * The order goes in as an extra, and the caller receives the result under code.
     */
    public static void startPhoneCardActivity(Activity context, ChargeOrder request, int code) {
        Intent phonecardIntent = new Intent(context, PayPhoneCardActivity.class);
        phonecardIntent.putExtra("ORDER_REQUEST", request);
        context.startActivityForResult(phonecardIntent, code);
    }

    /**
     * 适配器
     */
    public class MyGridAdapter extends BaseAdapter {

        public Context mContext;
        /**
         * A reference of its own, separate from the outer field; notifyData swaps it.
         */
        public List<PayCardLimitBean> mCardLimitBeans;

        public MyGridAdapter(Context mContext, List<PayCardLimitBean> mCardLimitBeans) {
            this.mContext = mContext;
            this.mCardLimitBeans = mCardLimitBeans;
        }

        @Override
        public int getCount() {
            return mCardLimitBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return mCardLimitBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and reused, and the ViewHolder in the tag saves repeated
            // lookups.
            if (convertView == null) {
                View layoutView =
                        LayoutInflater.from(parent.getContext()).inflate(ResourceProxy.getLayout(mContext, "com_lenovo_item_pay_card_limit_view"), parent, false);
                viewHolder = new ViewHolder(layoutView);
                layoutView.setTag(viewHolder);//将ViewHolder存储在View中（即将控件的引用存储在View中）
                convertView = layoutView;
            } else {
                viewHolder = (ViewHolder) convertView.getTag();//重新获取ViewHolder
            }
            final PayCardLimitBean data = mCardLimitBeans.get(position);
            viewHolder.itemView.setText(SpannableUtils.formatStr(mContext, "com_lenovo_pay_rnb", data.cardLimit));
            // Background and text color are set again on each bind, because a reused row may still
            // show another item's state.
            viewHolder.itemView.setBackgroundResource(getBackgroundResource(data.isSelected, ResourceProxy.getDrawable(mContext, "com_lenovo_corner_blue_7_bg"), ResourceProxy.getDrawable(mContext, "com_lenovo_corner_blue_7_stroke_bg")));
            viewHolder.itemView.setTextColor(getColor(data.isSelected, ResourceProxy.getColor(mContext, "com_lenovo_pay_center_bg"), ResourceProxy.getColor(mContext, "com_lenovo_pay_center_blue")));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the old selection before toggling keeps one item selected: clicking
                    // a new item turns the old off and the new from false to true, while clicking
                    // the selected item turns it off and back on, so it stays selected.
                    lasetBeanSelected.isSelected = false;
                    data.isSelected = !data.isSelected;
                    lasetBeanSelected = data;
                    notifyCharge();
                }
            });
            return convertView;
        }

        public void notifyData(List<PayCardLimitBean> payCardLimitBeans) {
            mCardLimitBeans = payCardLimitBeans;
            notifyDataSetChanged();
        }

        private int getBackgroundResource(boolean isSelected, int selectDraw, int unSelectDraw) {
            return (isSelected) ? selectDraw : unSelectDraw;
        }

        private int getColor(boolean isSelected, int selected, int unSelected) {
            // Both arguments are color resource ids, resolved through Resources.getColor.
            return mContext.getResources().getColor((isSelected) ? selected : unSelected);
        }

        public class ViewHolder {
            public TextView itemView;

            public ViewHolder(View convertView) {
                itemView = convertView.findViewById(ResourceProxy.getId(mContext, "tv_item"));
            }
        }

    }

    public void notifyCharge() {
        payCardAdapter.notifyData(mCardLimitBeans);
        if (lasetBeanSelected != null) {
            // cardLimit must be an integer string; e.g. "50" gives phoneFee 5000.
            phoneFee = Integer.parseInt(lasetBeanSelected.cardLimit) * 100;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still open when the activity goes away.
        PaySdk.INIT.dismissDialogs();
    }
}
