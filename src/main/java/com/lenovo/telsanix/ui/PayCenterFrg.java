/*
 * Runs the checkout screen for one order. It reads the ChargeOrder from the arguments and splits
 * the price between a selected voucher, the account balance and an extra charge. It then shows the
 * order view and fetches tips, and routes each user action to a balance payment, an external
 * charge, a QR-code flow or a phone-card activity. The amount fields are static, so all instances
 * share them until onRemove resets them. Balance, vouchers, the selected voucher and the tips
 * result are read from PaySdk.INIT. Every path ends in finished, which hands a result code to the
 * PayActivityAction listener.
 */
package com.lenovo.telsanix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.lenovo.telsanix.action.DialogClickListener;
import com.lenovo.telsanix.action.PayActivityAction;
import com.lenovo.telsanix.action.PayFrgAction;
import com.lenovo.telsanix.action.PaySuccessAction;
import com.lenovo.telsanix.bean.PayResultBean;
import com.lenovo.telsanix.bean.TipsResultBean;
import com.lenovo.telsanix.bean.UserAuthBean;
import com.lenovo.telsanix.bean.UserBean;
import com.lenovo.telsanix.bean.VipLevelUpBean;
import com.lenovo.telsanix.bean.VoucherBean;
import com.lenovo.telsanix.biz.ChargeBiz;
import com.lenovo.telsanix.biz.PayBiz;
import com.lenovo.telsanix.biz.QueryBiz;
import com.lenovo.telsanix.biz.TipsBiz;
import com.lenovo.telsanix.biz.UserAuthBiz;
import com.lenovo.telsanix.callback.ChargeCallback;
import com.lenovo.telsanix.callback.LimitCallBack;
import com.lenovo.telsanix.callback.PayCallback;
import com.lenovo.telsanix.callback.QueryResultBack;
import com.lenovo.telsanix.callback.TipsCallback;
import com.lenovo.telsanix.callback.UserInfoCallBack;
import com.lenovo.telsanix.ui.base.LeBaseFragment;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.telsanix.uitils.ResourceProxy;
import com.lenovo.payplussdk.api.TelsaNixCallBack;

import app.pay.cashier.PaySdk;
import telsanix.sdk.request.ChargeOrder;
import telsanix.sdk.request.TipsParams;
import telsanix.sdk.core.SdkAnalytics;
import telsanix.sdk.core.StatsReporter;
import app.cache.HttpResponse2;

import java.util.List;

/**
 * 支付信息展示
 */
public class PayCenterFrg extends LeBaseFragment {


    public static final String FRG_TAG = "PayCenterFrg";
    public LinearLayout ll_center_content;
    public List<VoucherBean> couponBeans;

    public ChargeOrder orderRequest;
    /**
     * These static amounts are written by notifyBackCoupon and read by buildTipsRequest, and
     * onRemove zeroes them. A second instance created before removal would see the first one's
     * values.
     */
    public static int balance; //用户余额
    public static int amount; //需支付的金额
    public static int chargeAmount;//本场充值金额
    public static int deductByBalance;  //余额抵扣
    public static int couponRealCoin; //优惠券实际金额
    public static String chargeOrderId = ""; //需上送充值订单号
    public static int couponNums; //优惠劵数量
    public static VoucherBean couponBeanSelect;//当前选中优惠金额
    public Activity activity;
    /**
     * The part of the price left after the voucher. Balance deduction and extra charge are taken
     * from it. The over-limit check and the balance refresh send it to the server.
     */
    public int payAmount;
    public UserBean userBean;
    public PayOrderCenterView payOrderView;
    public PayActivityAction payActionListener;
    public PayCenterQrDialog qrCodeDialog;

    /**
     * Builds the order view on first call and reuses it later. It is skipped while
     * PaySdk.payInProgress is set, which removeCenterContent sets once a payment succeeds.
     */
    private void addCenterContent() {
        LogUtil.i(FRG_TAG, "---addCenterContent------" + "isHide:" + PaySdk.payInProgress);
        if (!PaySdk.payInProgress) {
            PaySdk.INIT.dismissDialogs();
            if (payOrderView == null) {
                payOrderView = new PayOrderCenterView(activity, ll_center_content);
            }
            payOrderView.setOrderInfo(orderRequest);
            payOrderView.setPayFrgAction(payFrgAction);
            // On a later coupon change the view is already attached, so it is resumed instead of
            // being added a second time.
            if (!payOrderView.hasParent()) {
                payOrderView.addToParent();
            } else {
                payOrderView.onResume();
            }
        }
    }

    /**
     * Stores the order under "ORDER_REQUEST" before committing. initData reads it back from
     * getArguments, so the key must match in both places.
     */
    public static PayCenterFrg buildFragemnt(Context activity, int containerId, ChargeOrder orderRequest) {
        PayCenterFrg fragment = (PayCenterFrg) new PayCenterFrg()
                .contentViewTag(ResourceProxy.getLayout(activity, "com_lenovo_frg_pay_center"), FRG_TAG);
        fragment.paramsSerializable("ORDER_REQUEST", orderRequest);

        fragment.commit(activity, containerId);
        return fragment;
    }

    /**
     * All amounts are sent as decimal strings built from the statics set by notifyBackCoupon, so
     * this must run after that method.
     */
    private TipsParams buildTipsRequest() {
        TipsParams requestBean = new TipsParams();
        requestBean.setOpenAppId(PaySdk.INIT.gameAppId);
        requestBean.setAmountCharge(chargeAmount + "");
        requestBean.setAmountPay(payAmount + "");
        requestBean.setAmountVb(deductByBalance + "");
        requestBean.setAmountVoucher(couponRealCoin + "");
        requestBean.setChargeOrderId(chargeOrderId);
        // Suggestion fields come from the SDK-wide selected voucher, which may differ from this
        // screen's couponBeanSelect.
        if (PaySdk.INIT.selectedVoucher != null) {
            requestBean.setSuggestedAmount(PaySdk.INIT.selectedVoucher.availableAmount + "");
            requestBean.setSuggestedOrderId(PaySdk.INIT.selectedVoucher.chargeOrderId);
        }
        // The full-reduction flag is sent only when a selected voucher actually set chargeOrderId.
        // A deselected voucher leaves chargeOrderId empty.
        if (!TextUtils.isEmpty(chargeOrderId) && couponBeanSelect != null) {
            requestBean.setFullReduct(couponBeanSelect.isFullReduct());
        }
        return requestBean;
    }

    /**
     * Hands an order the server has accepted to the TelsaNix SDK. For scan-code orders the QR
     * bitmap arrives in onBackQR, which starts polling for the result. Failures go to the QR
     * dialog for scan-code orders, and otherwise end the flow with code 1002.
     */
    private void doPaySdkCharge(final ChargeOrder request) {
        ChargeBiz.INIT.intentTelsaNixSdk(activity, request, new TelsaNixCallBack() {
            @Override
            public void onSucess(String orderId, String stateCode, String errInfo) {

            }

            @Override
            public void onBackQR(String codeUrl, Bitmap bitmap) {
                // Polling starts only after the QR image has been delivered to the dialog.
                // needLoading is false because the dialog is already on screen.
                if (null != qrCodeDialog && request.isScanCode()) {
                    qrCodeDialog.onCallBackQr(true, bitmap);
                    queryResult(request, true, false);
                }
            }

            @Override
            public void onFailed(String orderId, String stateCode, String errMsg) {
                if (null != qrCodeDialog && request.isScanCode()) {
                    qrCodeDialog.onCallBackQr(false, null);
                } else {
                    finished(request, "com_lenovo_pay_data_error", 1002);
                }
            }
        });
    }

    /**
     * Single exit point for every flow. 1001 shows success tips and then closes. 1002 with a
     * non-empty errerStrId shows a non-cancelable message dialog that closes on confirm. Any other
     * combination, including 1002 with an empty string, closes at once.
     */
    private void finished(final ChargeOrder request, String errerStrId, final int rCode) {
        PaySdk.INIT.dismissDialogs();
        // resultInfoString joins game app id, fee id and CP order id with "&". signValue joins the
        // CP order id and the code, for example "A1&1001".
        final String resultInfoString = PaySdk.INIT.gameAppId + "&" + request.getFeeId() + "&" + request.getCpOrderId();
        final String signValue = orderRequest.getCpOrderId() + "&" + rCode;
        LogUtil.i(FRG_TAG, "---finished------" + "errerStrId :" + errerStrId);
        // Removing the order view here also sets payInProgress, so a later coupon change cannot
        // re-add it.
        if (rCode == 1001) {
            removeCenterContent();
            SdkAnalytics.INIT.trackPaySuccess(activity, request.getProductCode());
            final PaySuccessAction paySuccessAction = new PaySuccessAction() {
                @Override
                public void onCloseActivity() {
                    PaySdk.INIT.showToast(activity, "com_lenovo_pay_vcoin_pay_finish_success", new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            closeActivity(rCode, signValue, resultInfoString);
                            return false;
                        }
                    });
                }
            };
            paySuccessTips(paySuccessAction);
        } else if (rCode == 1002 && !TextUtils.isEmpty(errerStrId)) {
            new MessageDialog(activity).setMessage(errerStrId).setCancelable(false).setCanceledOnTouchOutside(false)
                    .setOnSureEvent(new DialogClickListener() {
                        @Override
                        public void onDlgClick(View v) {
                            closeActivity(rCode, signValue, resultInfoString);
                        }
                    })
                    .show();
        } else {
            closeActivity(rCode, signValue, resultInfoString);
        }
    }

    private LinearLayout.LayoutParams getLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        return layoutParams;
    }

    /**
     * Asks the server whether payAmount exceeds the user's limit. It reports onError only when the
     * returned user is over the limit, and onSuccess in every other case.
     */
    private void gotoOverlimitPage(final LimitCallBack limitCallBack) {
        // A zero payment, for example one fully covered by a voucher, needs no limit check.
        if (payAmount <= 0) {
            limitCallBack.onSuccess();
            return;
        }
        UserAuthBiz.INIT.getUserAuth(activity, payAmount + "", new UserInfoCallBack() {
            @Override
            public void onSuccess(HttpResponse2 response, UserAuthBean userAuthBean) {
                userBean = userAuthBean.userBean;
                if (userBean != null && userBean.isOverLimit()) {
                    StatsReporter.reportResult("cashier_click_overlimit", null);
                    limitCallBack.onError();
                } else {
                    limitCallBack.onSuccess();
                }
            }

            // A network failure is not treated as over-limit, so the payment goes ahead and its
            // result decides the outcome.
            @Override
            public void onError(HttpResponse2 response) {
                //网络错误不进行拦截，等待支付结果
                limitCallBack.onSuccess();
            }
        });
    }

    @Override
    public void initView() {
        activity = getActivity();
        ll_center_content = findView("ll_center_content");
        LogUtil.i(FRG_TAG, "---initView------");
        initData();
    }

    /**
     * Also runs again after a balance refresh. It reloads balance and vouchers from PaySdk.INIT
     * and the order from the arguments, then recomputes every amount.
     */
    private void initData() {
        LogUtil.i(FRG_TAG, "---initData------");
        balance = PaySdk.INIT.balance;
        List<VoucherBean> vouchers = PaySdk.INIT.vouchers;
        if (null != vouchers) {
            couponBeans = vouchers;
            couponNums = couponBeans.size();
        }
        // getAmount must hold an integer string, or parseInt throws NumberFormatException.
        orderRequest = (ChargeOrder) getArguments().getSerializable("ORDER_REQUEST");
        amount = Integer.parseInt(orderRequest.getAmount());
        // Reapplies whichever voucher is currently selected, so a refreshed balance keeps the
        // user's choice.
        notifyBackCoupon(couponBeanSelect);
    }

    /**
     * Dismisses other SDK dialogs first so the QR dialog is the only one shown. The dialog later
     * calls back into payFrgAction.onDoQrCharge.
     */
    private void intentQrView() {
        PaySdk.INIT.dismissDialogs();
        qrCodeDialog = new PayCenterQrDialog(activity, payFrgAction, orderRequest);
        qrCodeDialog.show();
    }

    /**
     * Recomputes the price split. Example: amount 1000, a selected voucher with 300 available and
     * a balance of 500. Then couponRealCoin is 300, payAmount is 700, deductByBalance is 500 and
     * chargeAmount ends at 200.
     */
    private void notifyBackCoupon(VoucherBean couponBean) {
        int couponCoin = 0;
        chargeOrderId = "";
        couponRealCoin = 0;
        deductByBalance = 0;
        chargeAmount = 0;
        if (couponBean != null && couponBean.isSelected) {
            chargeOrderId = couponBean.chargeOrderId;
            couponCoin = couponBean.availableAmount;
        }
        // The voucher is capped at the price. Example: a voucher of 1500 on an amount of 1000
        // gives 1000, and every later amount becomes 0.
        if (couponCoin > 0) {
            if (amount > couponCoin) {
                couponRealCoin = couponCoin;
            } else {
                couponRealCoin = amount;
            }
        }
        // At this point chargeAmount is only the post-voucher price, used to cap the balance
        // deduction. It is overwritten below.
        chargeAmount = amount - couponRealCoin;
        if (chargeAmount > 0) {
            if (chargeAmount > balance) {
                deductByBalance = balance;
            } else {
                deductByBalance = chargeAmount;
            }
        }
        payAmount = amount - couponRealCoin;
        // The final chargeAmount is what must still be paid from outside after the balance, and it
        // is written into the order.
        chargeAmount = payAmount - deductByBalance;

        if (null != payOrderView) {
            payOrderView.refreshMoney();
        }
        orderRequest.setChargeAmount(chargeAmount + "");
        orderRequest.setChargeOrderId(chargeOrderId);
        LogUtil.i(FRG_TAG, "---notifyBackCoupon------");
        // Adding the view and fetching tips both depend on the amounts just computed, so they come
        // last.
        addCenterContent();
        toGetTips();
    }

    /**
     * Receives callbacks from the order view, the coupon dialog and the QR dialog. It is the one
     * entry point for user actions.
     */
    public PayFrgAction payFrgAction = new PayFrgAction() {
        @Override
        public void onBackCoupon(VoucherBean couponBean) {
            couponBeanSelect = couponBean;
            notifyBackCoupon(couponBeanSelect);
        }

        // Called by the QR dialog. When over the limit only the dialog is told, and the flow is
        // not finished, so the user can stay in the dialog.
        @Override
        public void onDoQrCharge() {
            gotoOverlimitPage(new LimitCallBack() {
                @Override
                public void onSuccess() {
                    toDoCharge(orderRequest);
                }

                @Override
                public void onError() {
                    if (qrCodeDialog != null) {
                        qrCodeDialog.onLimitCallBack();
                    }
                }
            });

        }

        @Override
        public void onShowCouponLists() {
            showCouponList();
        }

        // Replaces orderRequest with the submitted request, so later callbacks and onBackPressed
        // use the updated order.
        @Override
        public void onDoCharge(final ChargeOrder request) {
            orderRequest = request;
            //判断是否包含需要单独处理的支付
            if (request.isScanCode()) {
                //扫码支付
                intentQrView();
            } else if (request.isSzf()) {
                //充值卡支付
                PayPhoneCardActivity.startPhoneCardActivity(activity, request, 200);
            } else {
                //三方充值界面
                PaySdk.INIT.showLoading(activity, "com_lenovo_pay_paying_text", true);
                //跳转由于拦截，等待SDK返回数据后再进行下一步
                gotoOverlimitPage(new LimitCallBack() {
                    @Override
                    public void onError() {
                        finished(request, "com_lenovo_pay_limit_error", 1002);
                    }

                    @Override
                    public void onSuccess() {
                        toDoCharge(request);
                    }
                });
            }
        }

        // Pays from balance and voucher only. The loading dialog stays up across the limit check,
        // and finished dismisses it.
        @Override
        public void onDoPay(final ChargeOrder request) {
            orderRequest = request;
            PaySdk.INIT.showLoading(activity, "com_lenovo_pay_paying_text", true);
            //跳转由于拦截，等待SDK返回数据后再进行下一步
            gotoOverlimitPage(new LimitCallBack() {
                @Override
                public void onError() {
                    finished(request, "com_lenovo_pay_limit_error", 1002);
                }

                @Override
                public void onSuccess() {
                    toDoPay(request, false);
                }
            });
        }

        // paySuccess is checked first, then payError, then refreshBalance, so when several flags
        // are set only the first true one acts.
        @Override
        public void onBackGame(boolean paySuccess, boolean refreshBalance, boolean payError) {
            if (paySuccess) {
                //恭喜您，充值成功，并已按照您的选择支付
                finished(orderRequest, "", 1001);
            } else if (payError) {
                finished(orderRequest, "", 1002);
            } else if (refreshBalance) {
                refreshBalance();
            }
        }
    };

    /**
     * Both dialogs receive the same action, which shows a toast and closes the activity from the
     * toast callback. With no cached tips result it closes directly.
     */
    private void paySuccessTips(final PaySuccessAction paySuccessAction) {
        final TipsResultBean tipsBeanTmp = PaySdk.INIT.tipsResult;
        if (tipsBeanTmp != null) {
            PaySuccessDialog successDialog = new PaySuccessDialog(getActivity(), tipsBeanTmp, paySuccessAction);
            successDialog.show();
            final VipLevelUpBean beforeVipLevelUpBean = tipsBeanTmp.beforePayVipLevel();
            final VipLevelUpBean afterVipLevelUpBean = tipsBeanTmp.afterPayVipLevel();
            // The VIP level dialog is posted 500 ms after the success dialog, and only when both
            // the before and after levels exist.
            if (beforeVipLevelUpBean != null && afterVipLevelUpBean != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PayVipLevelDialog vipLevelDialog = new PayVipLevelDialog(getActivity(), beforeVipLevelUpBean, afterVipLevelUpBean, paySuccessAction);
                        vipLevelDialog.show();
                    }
                }, 500);
            }
        } else {
            paySuccessAction.onCloseActivity();
        }
    }

    /**
     * Polls the charge result. On success it completes the payment from balance with isAfterCharge
     * true, so a failure then uses the charge-error message.
     */
    private void queryResult(final ChargeOrder request, final boolean isQr, boolean needLoading) {
        LogUtil.i(FRG_TAG, "---queryResult--" + "isQr：" + isQr + "  isLoading :" + needLoading);
        if (needLoading) {
            PaySdk.INIT.showLoading(activity, "com_lenovo_pay_do_query_loading", true);
        }
        QueryBiz.INIT.pollingQuery(activity, request, isQr, new QueryResultBack() {
            @Override
            public void onSuccess(String cpOrderId, String msg) {
                LogUtil.i(FRG_TAG, "---queryResult-onSuccess-" + "cpOrderId：" + cpOrderId + "  msg :" + msg);
                if (null != qrCodeDialog && request.isScanCode()) {
                    qrCodeDialog.onQueryBack(true);
                }
                toDoPay(orderRequest, true);

            }

            @Override
            public void onError(String orderId, int error, String msg) {
                LogUtil.i(FRG_TAG, "---queryResult-onError-" + "cpOrderId：" + orderId + "  msg :" + msg);
                // A scan-code failure stays inside the QR dialog. Other orders end with code 1002
                // and no message dialog.
                if (null != qrCodeDialog && request.isScanCode()) {
                    PaySdk.INIT.dismissDialogs();
                    qrCodeDialog.onQueryBack(false);
                } else {
                    finished(request, "", 1002);
                }
            }

        });
    }

    /**
     * On success initData runs again, which recomputes amounts with the new PaySdk.INIT.balance.
     * Errors are ignored and the current amounts stay as they are.
     */
    private void refreshBalance() {
        PaySdk.INIT.getUserBalance(getActivity(), payAmount + "", new UserInfoCallBack() {
            @Override
            public void onSuccess(HttpResponse2 response, UserAuthBean userAuth) {
                initData();
            }

            @Override
            public void onError(HttpResponse2 response) {

            }
        });
    }


    private void removeCenterContent() {
        if (payOrderView != null) {
            if (qrCodeDialog != null) {
                qrCodeDialog.dismiss();
            }
            // Setting this flag makes later addCenterContent calls do nothing, which keeps the
            // order view from returning after success.
            PaySdk.payInProgress = true;
            payOrderView.remove();
        }
    }

    @Override
    public void applyTheme() {

    }

    private void showCouponList() {
        PayCouponsDialog payCouponsDialog = new PayCouponsDialog(getActivity(), couponBeans);
        payCouponsDialog.setPayFrgAction(payFrgAction);
        payCouponsDialog.show();
    }

    /**
     * First step of an external charge. Only a successful server order goes on to the TelsaNix SDK
     * in doPaySdkCharge.
     */
    private void toDoCharge(final ChargeOrder request) {
        ChargeBiz.INIT.doChargePay(activity, request, new ChargeCallback() {
            @Override
            public void onError() {
                if (qrCodeDialog != null && request.isScanCode()) {
                    qrCodeDialog.onCallBackQr(false, null);
                } else {
                    finished(request, "com_lenovo_pay_net_error", 1002);
                }
            }

            @Override
            public void onFailed(ChargeOrder chargeOrder) {
                if (qrCodeDialog != null && request.isScanCode()) {
                    qrCodeDialog.onCallBackQr(false, null);
                } else {
                    finished(request, "com_lenovo_pay_data_error", 1002);
                }
            }

            @Override
            public void onSuccess(ChargeOrder chargeOrder) {
                doPaySdkCharge(chargeOrder);
            }
        });
    }

    /**
     * Finalises the payment. isAfterCharge is true only when called after a charge was confirmed
     * by polling, and it switches the error message shown.
     */
    private void toDoPay(final ChargeOrder request, final boolean isAfterCharge) {
        PayBiz.INIT.doPay(activity, request, new PayCallback() {
            @Override
            public void onSuccess(ChargeOrder chargeOrder, PayResultBean payResultBean) {
                //证明支付成功
                finished(request, "", 1001);
            }

            @Override
            public void onError(HttpResponse2 response) {
                String errorStrId = "com_lenovo_pay_net_error";
                if (isAfterCharge) {
                    errorStrId = "com_lenovo_lsf_pay_charge_error";
                }
                if (qrCodeDialog != null && request.isScanCode()) {
                    PaySdk.INIT.dismissDialogs();
                    qrCodeDialog.onPaySuccess(false, errorStrId);
                } else {
                    finished(request, errorStrId, 1002);
                }
            }

            @Override
            public void onPayFail(ChargeOrder chargeOrder) {
                String errorStrId = "com_lenovo_pay_data_error";
                if (isAfterCharge) {
                    errorStrId = "com_lenovo_lsf_pay_charge_error";
                }

                if (qrCodeDialog != null && request.isScanCode()) {
                    PaySdk.INIT.dismissDialogs();
                    qrCodeDialog.onPaySuccess(false, errorStrId);
                } else {
                    finished(request, errorStrId, 1002);
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * Skipped until the order view exists, because both callbacks update that view.
     */
    private void toGetTips() {
        if (null != payOrderView) {
            final TipsParams tipsRequest = buildTipsRequest();
            TipsBiz.INIT.doTips(activity, tipsRequest, new TipsCallback() {
                @Override
                public void onError(HttpResponse2 response) {
                    // A failed request shows the error only when no earlier tips result is cached,
                    // so older tips stay visible.
                    if (null == PaySdk.INIT.tipsResult) {
                        payOrderView.showEquityError();
                    }
                }

                @Override
                public void onSuccess(TipsResultBean tipsResultBean) {
                    PaySdk.INIT.tipsResult = tipsResultBean;
                    // A result without before-pay data is still cached, which lets paySuccessTips
                    // show a dialog for it. The view, however, shows the error state.
                    if (tipsResultBean.hasBefore()) {
                        payOrderView.refreshEquity();
                    } else {
                        payOrderView.showEquityError();
                    }
                }
            });
        }

    }


    /**
     * Leaving with an order reports code 1002 through finished. Returning false leaves further
     * back handling to the caller.
     */
    @Override
    public boolean onBackPressed() {
         if (null != orderRequest) {
            finished(orderRequest, "", 1002);
        }
        return false;
    }

    /**
     * The fragment is removed before the listener is notified, and nothing is reported when no
     * listener was set.
     */
    public void closeActivity(int code, String signValue, String resultInfo) {
        remove(activity);
        if (null != payActionListener) {
            payActionListener.onPayResult(code, signValue, resultInfo);
            LogUtil.i(FRG_TAG, "---finished--" + "：onCloseActivity");
        }
    }

    public void setPayActionListener(PayActivityAction payActionListener) {
        this.payActionListener = payActionListener;
    }

    /**
     * Clears the shared static amounts and the selected voucher so the next checkout starts from
     * zero.
     */
    @Override
    public void onRemove() {
        if (couponBeanSelect != null) {
            couponBeanSelect = null;
        }
        balance  = 0;
        amount  = 0;
        chargeAmount  = 0;
        couponNums = 0;
        couponRealCoin  = 0;
        deductByBalance = 0;
        chargeOrderId = "";
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PayVipEquityPopup.dismis();
    }

    /**
     * Reloads the order through loadOrder and does not rely on the in-memory copy. When
     * orderRequest is null, a fresh ChargeOrder does the loading.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PaySdk.INIT.dismissDialogs();

        if (orderRequest != null) {
            orderRequest = orderRequest.loadOrder(activity);
        } else {
            orderRequest = new ChargeOrder().loadOrder(activity);
        }
        // 200 is the request code passed to startPhoneCardActivity in onDoCharge.
        if (requestCode == 200) {
            LogUtil.i(FRG_TAG, "---queryResult--" + "isCardSuccess：" + orderRequest.isChecked() + " getTelsaNixType:" + orderRequest.getProductCode());
            // A mobile-scan order polls with the loading dialog shown and isQr false.
            if (orderRequest.isMobileScan()) {
                queryResult(orderRequest, false, true);
            }
            // A checked order handled by the phone-card branch refreshes the balance, which
            // recomputes the amounts through initData.
            if (orderRequest.isSzf() && orderRequest.isChecked()) {
                //充值卡支付成功，刷新余额
                refreshBalance();
            }
            LogUtil.i(FRG_TAG, "---onActivityResult--" + "：该订单已经处理成功，直接给CP返回成功：");
        }
    }

}
