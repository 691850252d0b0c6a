/*
 * Holds one payment at a time in the single INIT constant and drives it from order to open
 * cashier. initSdk stores the activity, order and callback along with device and user ids, then
 * asks PayInitBiz for the app config. Its success handler fills goods, pay channels, the card
 * recharge list and the pay client, completes the order and asks for user info. That second
 * handler sets the balance, the best voucher and the default pay type, then calls doStartPay; a
 * failure at either step shows the network error dialog instead. The dialog helpers share the
 * three dialog fields, and reset clears per-order state when the cashier closes.
 */
package app.pay.cashier;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lenovo.game.listener.OnAuthVerifyListener;
import com.lenovo.game.userauth.UserAuthManager;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.SDKUtility;
import com.lenovo.payplussdk.api.TelsaNixClient;
import com.lenovo.payplussdk.bean.RechargeBean;
import com.lenovo.telsanix.bean.ConfigListBean;
import com.lenovo.telsanix.bean.GoodsListBean;
import com.lenovo.telsanix.bean.InitInfo;
import com.lenovo.telsanix.bean.PayTypeBean;
import com.lenovo.telsanix.bean.TipsResultBean;
import com.lenovo.telsanix.bean.UserAuthBean;
import com.lenovo.telsanix.bean.UserBodyBean;
import com.lenovo.telsanix.bean.UserInitBean;
import com.lenovo.telsanix.bean.UserInitBodyBean;
import com.lenovo.telsanix.bean.VoucherBean;
import com.lenovo.telsanix.biz.PayInitBiz;
import com.lenovo.telsanix.biz.UserAuthBiz;
import com.lenovo.telsanix.callback.DoPayCallback;
import com.lenovo.telsanix.callback.InitInfoCallBack;
import com.lenovo.telsanix.callback.InitUserCallBack;
import com.lenovo.telsanix.callback.UserInfoCallBack;
import com.lenovo.telsanix.ui.AloneDialog;
import com.lenovo.telsanix.ui.LocalDialog;
import com.lenovo.telsanix.ui.MessageDialog;
import com.lenovo.telsanix.uitils.Uitils;
import com.lenovo.telsanix.uitils.Utility;

import app.auth.AuthFacade;
import app.cache.HttpResponse2;
import app.cache.Priority;
import app.cache.TaskExecutor;
import app.device.DeviceInfo2;
import telsanix.sdk.core.SdkAnalytics;
import telsanix.sdk.core.StatsReporter;
import telsanix.sdk.request.ChargeOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 收银台的状态与流程：一次支付的应用配置、用户余额、代金券、支付方式，以及收银台的加载框和提示框。
 * initSdk 依次取应用配置（PayInitBiz.initSdk）和用户信息（PayInitBiz.getUserInfo），补全订单后交给
 * DoPayCallback 打开收银台；reset 在收银台关闭时清掉这一单的状态。
 */
public enum PaySdk implements InitInfoCallBack, InitUserCallBack {
    /**
     * Sole constant; every field below is shared process-wide, so a second initSdk overwrites the
     * order in progress.
     */
    INIT;

    /**
     * 支付成功后收银台内容已移除，不再重新添加
     */
    public static boolean payInProgress;

    /**
     * 收银台实名查询所在的域（RealAuthHelper 第 2 屏）
     */
    public static final String BILLING_REALM = "billing.vendor.example";

    public Application application;
    public String gameAppId;
    /**
     * 作为 authName 上送
     */
    public String deviceId;
    public String channel;
    public String notifyUrl;
    /**
     * 登录令牌，作为支付网关的 userId
     */
    public String cookie;
    /**
     * 作为支付网关的 userAccount
     */
    public String macAddress;
    public boolean isEmulator;
    public TelsaNixClient payClient;

    public List<GoodsListBean> goodsList;
    public List<PayTypeBean> channelList;
    public List<PayTypeBean> otherChannelList;
    public PayTypeBean selectedPayType;
    public List<RechargeBean> rechargeList;

    public int balance;
    public List<VoucherBean> vouchers;
    /**
     * 不限游戏的代金券中面额最大的一张，及其张数、面额
     */
    public VoucherBean selectedVoucher;
    public int unlimitedVoucherCount;
    public int maxVoucherAmount;
    public TipsResultBean tipsResult;

    public LocalDialog localDialog;
    public AloneDialog aloneDialog;
    public MessageDialog messageDialog;

    /**
     * 正在初始化的这一单
     */
    public Activity activity;
    public ChargeOrder order;
    public DoPayCallback doPayCallback;

    /**
     * 实名查询走计费域：先在后台取该域的 ST，再回主线程查询
     */
    public void checkRealName(final Activity activity, final OnAuthVerifyListener listener) {
        // The token lookup runs on a TaskExecutor thread at HIGH priority, and the listener is
        // always answered on the main thread, with onBackFailed(0, "") when no token comes back.
        TaskExecutor.getInstance().execute(Priority.HIGH, new Runnable() {
            @Override
            public void run() {
                final String st = AuthFacade.getAuthInfoWithFlag(activity, BILLING_REALM, false);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(st)) {
                            listener.onBackFailed(0, "");
                        } else {
                            UserAuthBiz.INIT.doCheckRealName(activity, st, listener);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fields are set before the first request because the callbacks read activity, order,
     * deviceId, gameAppId and isEmulator from this instance.
     */
    public void initSdk(Activity activity, ChargeOrder order, DoPayCallback callback) {
        this.activity = activity;
        this.order = order;
        this.doPayCallback = callback;
        application = activity.getApplication();
        gameAppId = SDKUtility.getAppID(activity);
        deviceId = DeviceInfo2.getDeviceId(activity);
        cookie = UserAuthManager.getSt(activity);
        macAddress = DeviceInfo2.getMacAddress();
        channel = Utility.getChannelString(activity);
        isEmulator = Uitils.isEmulator(activity);

        // StatsReporter reads these statics, so they are refreshed on each initSdk.
        StatsReporter.appContext = application;
        StatsReporter.openAppId = gameAppId;
        StatsReporter.lenovoId = SdkAnalytics.INIT.lenovoId;
        StatsReporter.childChannel = channel;

        // Passes this as the callback, so onSuccess(InitInfo) or onError runs next.
        PayInitBiz.INIT.initSdk(activity, gameAppId, this);
    }

    @Override
    public void onSuccess(HttpResponse2 httpResponse2, InitInfo initInfo) {
        UserBodyBean body = initInfo.body;
        LogUtil.i("initSdk", "---initSdk onSuccess---- " + body.appName);
        goodsList = body.goodsList;
        channelList = body.channelList;
        otherChannelList = body.channelListOther;
        rechargeList = rechargeList(body.configList);
        if (body.channel != null) {
            notifyUrl = body.channel.notifyUrl;
            // With no channel section, the client is built from the game's own app id with no
            // merchant id or key, and notifyUrl keeps its previous value.
            payClient = new TelsaNixClient(activity, body.channel.appId, body.channel.merchantId, body.channel.privateKey);
        } else {
            payClient = new TelsaNixClient(activity, gameAppId, null, null);
        }
        // 有了商品列表才能补全订单的金额和描述
        order.fillDefaults();
        // The amount sent is read from the order only after fillDefaults; this as callback
        // continues the chain in onSuccess(UserInitBean).
        PayInitBiz.INIT.getUserInfo(activity, deviceId, order.getAmount(), gameAppId, this);
    }

    @Override
    public void onSuccess(HttpResponse2 httpResponse2, UserInitBean userInitBean) {
        UserInitBodyBean body = userInitBean.body;
        // With no body, defaultPayType stays 0 and balance and vouchers keep their earlier values,
        // so pickPayType falls back to the first entry unless one has payType 0.
        int defaultPayType = 0;
        if (body != null) {
            if (body.userInfo != null) {
                balance = body.userInfo.balance;
            }
            vouchers = body.voucher;
            defaultPayType = body.userDefaultPayType;
        }
        pickVoucher();
        // On an emulator the alternative channel list is offered instead of the normal one.
        selectedPayType = pickPayType(isEmulator ? otherChannelList : channelList, defaultPayType);
        // The cashier opens only after balance, voucher and pay type are set.
        doPayCallback.doStartPay(order);
    }

    @Override
    public void onError(HttpResponse2 httpResponse2) {
        LogUtil.i("initSdk", "---initSdk onError----");
        // The chain stops here: doStartPay is never called for this order, and the network error
        // dialog is shown instead.
        showErrorDialog(activity, "com_lenovo_pay_net_error");
    }

    /**
     * Linear search by feeID. Null when goods are not loaded yet, feeId is null or nothing
     * matches; on duplicates the first match wins.
     */
    public GoodsListBean getGoods(String feeId) {
        if (goodsList != null && feeId != null) {
            for (GoodsListBean goods : goodsList) {
                if (feeId.equals(goods.feeID)) {
                    return goods;
                }
            }
        }
        return null;
    }

    /**
     * Caches the new balance before forwarding, so balance is already updated when
     * callBack.onSuccess runs; a missing userBean leaves it unchanged.
     */
    public void getUserBalance(Activity activity, String amount, final UserInfoCallBack callBack) {
        UserAuthBiz.INIT.getUserAuth(activity, amount, new UserInfoCallBack() {
            @Override
            public void onError(HttpResponse2 httpResponse2) {
                callBack.onError(httpResponse2);
            }

            @Override
            public void onSuccess(HttpResponse2 httpResponse2, UserAuthBean userAuthBean) {
                if (userAuthBean.userBean != null) {
                    balance = userAuthBean.userBean.balance;
                }
                callBack.onSuccess(httpResponse2, userAuthBean);
            }
        });
    }

    /**
     * @param inCashier true：收银台上的加载框（LocalDialog）；false：独立页面的加载框（AloneDialog）
     */
    public void showLoading(Activity activity, String strRes, boolean inCashier) {
        if (inCashier) {
            // A dialog is tied to the activity it was built with, so it is rebuilt for a different
            // activity after dismissDialogs closes whatever is showing.
            if (localDialog == null || localDialog.context != activity) {
                dismissDialogs();
                localDialog = new LocalDialog(activity);
            }
            localDialog.showLoading(strRes);
        } else {
            if (aloneDialog == null || aloneDialog.context != activity) {
                dismissDialogs();
                aloneDialog = new AloneDialog(activity);
            }
            aloneDialog.showLoading(strRes);
        }
    }

    public void showToast(Activity activity, String strRes, Handler.Callback callback) {
        // Reuses the cashier dialog under the same rule as showLoading, so a toast and a loading
        // text share one LocalDialog.
        if (localDialog == null || localDialog.context != activity) {
            dismissDialogs();
            localDialog = new LocalDialog(activity);
        }
        localDialog.showToast(strRes, callback);
    }

    public void showErrorDialog(Activity activity, String strRes) {
        // Any earlier error dialog is closed and replaced, so at most one MessageDialog is kept.
        dismissDialogs();
        messageDialog = new MessageDialog(activity).setMessage(strRes);
        messageDialog.show();
    }

    public void dismissDialogs() {
        if (localDialog != null && localDialog.isShowing()) {
            localDialog.dismiss();
        }
        if (aloneDialog != null && aloneDialog.isShowing()) {
            aloneDialog.dismiss();
        }
        // The message dialog is dismissed only when its inner dialog exists, but the field is
        // always cleared; the local and alone dialogs stay referenced for reuse.
        if (messageDialog != null && messageDialog.dialog != null) {
            messageDialog.dismiss();
        }
        messageDialog = null;
    }

    /**
     * 收银台关闭：清掉这一单的状态
     */
    public void reset() {
        // Goods, channel lists, the recharge list and payClient are kept for the next order, and
        // the dialogs are dropped here without being dismissed.
        payInProgress = false;
        activity = null;
        order = null;
        doPayCallback = null;
        localDialog = null;
        aloneDialog = null;
        messageDialog = null;
        balance = 0;
        vouchers = null;
        selectedVoucher = null;
        unlimitedVoucherCount = 0;
        maxVoucherAmount = 0;
        selectedPayType = null;
        tipsResult = null;
    }

    private void pickVoucher() {
        // Example: unlimited vouchers worth 5, 10 and 10 give count 3, max 10 and the first 10 as
        // the selection, since only a strictly larger amount replaces it. Limited vouchers are
        // skipped, and amounts of 0 or less are counted but never selected.
        selectedVoucher = null;
        unlimitedVoucherCount = 0;
        maxVoucherAmount = 0;
        if (vouchers == null) {
            return;
        }
        for (VoucherBean voucher : vouchers) {
            if (!voucher.vbIsLimit) {
                unlimitedVoucherCount++;
                if (voucher.availableAmount > maxVoucherAmount) {
                    maxVoucherAmount = voucher.availableAmount;
                    selectedVoucher = voucher;
                }
            }
        }
    }

    /**
     * 用户默认的支付方式，没有时取列表第一个
     */
    private PayTypeBean pickPayType(List<PayTypeBean> payTypes, int defaultPayType) {
        // Clears isSelected on all entries and sets it only on the result; if several match
        // defaultPayType, the last wins. Example: types 1, 2, 3 with default 2 select the second,
        // and default 9 selects the first.
        if (payTypes == null || payTypes.isEmpty()) {
            return null;
        }
        PayTypeBean selected = payTypes.get(0);
        for (PayTypeBean payType : payTypes) {
            payType.isSelected = false;
            if (payType.payType == defaultPayType) {
                selected = payType;
            }
        }
        selected.isSelected = true;
        return selected;
    }

    /**
     * 神州付点卡：卡种 dianka_0 … dianka_(dianka_num-1)，每种都可买 deno_caike_array 里的面额
     */
    private List<RechargeBean> rechargeList(ConfigListBean config) {
        // Example: diankaNum "3" with denoCaikeArray "10,20" gives two beans, since only two card
        // types exist, each with denominations ["10","20"] and the shared message as its name.
        // diankaNum "0" gives an empty list, and Integer.parseInt throws on a non-numeric count.
        if (config == null || config.diankaNum == null || config.denoCaikeArray == null) {
            return null;
        }
        List<RechargeBean> list = new ArrayList<RechargeBean>();
        String[] cardTypes = {config.dianka0, config.dianka1};
        int num = Integer.parseInt(config.diankaNum);
        for (int i = 0; i < num && i < cardTypes.length; i++) {
            RechargeBean bean = new RechargeBean();
            bean.cardTypeCombine = cardTypes[i];
            bean.cardTypeCombineName = config.denoCaikeMsg;
            bean.denomination = Arrays.asList(config.denoCaikeArray.split(","));
            list.add(bean);
        }
        return list;
    }
}
