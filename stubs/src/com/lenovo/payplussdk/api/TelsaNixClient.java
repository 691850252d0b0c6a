package com.lenovo.payplussdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.payplussdk.bean.TradeBean;
import com.lenovo.payplussdk.launcher.PayLauncher;
import com.lenovo.payplussdk.qrcode.PayQrHelper;
import com.lenovo.payplussdk.request.PayRequest;
import com.lenovo.payplussdk.request.PaySzfRequest;
import com.lenovo.payplussdk.util.LoadingDialog;
import com.lenovo.telsanix.uitils.Utility;

import app.cache.HttpClient;
import app.cache.HttpResponse2;
import app.cache.ParamMap3;
import app.cache.ResponseCallback;

/**
 * Stand-in for the pay gateway's client SDK (TelsaNixClient; not served by Maven Central). It
 * sends each pay request, as a form, to the stand-in gateway (/cashier/gateway/pay under the
 * manifest meta-data lenovo.sdk.server, served by standin.CashierService), which records the trade
 * and answers {code, msg, data: the pay page's URL}, and then hands that URL on as the cashier's
 * own classes route it: a QR bitmap for the scan codes (PayLauncher, PayQrHelper), the H5 page for
 * the mobile codes (PayLauncher, PayH5Activity), and for a phone card the card's submission
 * (onSucess). Nothing here pays: whether a charge order is paid is only ever asked of the
 * cashier's server (queryOrder), which keeps it unpaid.
 */
public class TelsaNixClient {
    public final ParamMap3 clentParams = new ParamMap3();
    public final String server;

    /**
     * appId and merchantId are the gateway's ids for the game, as the cashier's init hands them
     * over; the private key would sign the requests and is not used here.
     */
    public TelsaNixClient(Context context, String appId, String merchantId, String privateKey) {
        clentParams.put("appId", appId);
        clentParams.put("mchId", merchantId);
        server = Utility.getLenovoMetaData("lenovo.sdk.server", context);
    }

    public ParamMap3 getClentParams() {
        return clentParams;
    }

    public void pay(final Activity activity, final PayRequest request, final TelsaNixCallBack callBack) {
        LoadingDialog.with(activity);
        HttpClient.<TradeBean>post(server + "/cashier/gateway/pay").formBody(request.getParams())
                .enqueueWithCallback(new ResponseCallback<TradeBean>(TradeBean.class) {
                    @Override
                    public void onError(HttpResponse2<TradeBean> response) {
                        callBack.onFailed(request.getOrderId(), String.valueOf(response.statusCode), "");
                    }

                    @Override
                    public void onSuccess(HttpResponse2<TradeBean> response) {
                        TradeBean trade = response.getData();
                        if (trade == null || !"0".equals(trade.code) || TextUtils.isEmpty(trade.data)) {
                            callBack.onFailed(request.getOrderId(), trade == null ? "" : trade.code,
                                    trade == null ? "" : trade.msg);
                        } else {
                            open(activity, request, trade.data, callBack);
                        }
                    }
                });
    }

    private void open(Activity activity, PayRequest request, String url, TelsaNixCallBack callBack) {
        String code = request.getProductCode();
        if (request instanceof PaySzfRequest) {
            // the card was handed in; the card company settles it later, if at all
            callBack.onSucess(request.getOrderId(), code, "");
        } else if (TextUtils.equals(code, ProductCode.ALI_SC.getType())) {
            PayQrHelper.INIT.request = request;
            PayQrHelper.INIT.callback = callBack;
            PayQrHelper.INIT.generateQR(url);
        } else if (TextUtils.equals(code, ProductCode.ALI_MB.getType())) {
            PayH5Activity.setPlusCallBack(callBack);
            PayH5Activity.startActivity(activity, code, request.getOrderId(), url);
        } else {
            PayLauncher.INIT.callback = callBack;
            PayLauncher.INIT.launch(activity, request, url);
            if (!TextUtils.equals(code, ProductCode.WX_MB.getType()) && !TextUtils.equals(code, ProductCode.WX_DK_MB.getType())) {
                // a code is on screen, no page is loading
                LoadingDialog.dismiss();
            }
        }
    }
}
