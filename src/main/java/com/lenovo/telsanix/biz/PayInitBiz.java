/*
 * Fetches the app's init configuration and per-user init data from the pay server. Each request
 * sends an RSA signature over a short key=value string that includes a millisecond-timestamp
 * nonce, and the same nonce is also sent in the body. On success the response text is decrypted
 * with AesHelper and parsed from JSON on a worker task, and the listener is then called on the
 * main looper. initSdk runs getInitInfo from a high-priority worker. When the request fails, it
 * falls back to loaclInitInfo if that has been set.
 */
package com.lenovo.telsanix.biz;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.telsanix.bean.InitInfo;
import com.lenovo.telsanix.bean.UserInitBean;
import com.lenovo.telsanix.callback.InitInfoCallBack;
import com.lenovo.telsanix.callback.InitUserCallBack;
import com.lenovo.game.utility.LogUtil;

import app.cache.HttpClient;
import app.cache.HttpResponse2;
import app.cache.JsonUtils;
import app.cache.Priority;
import app.cache.ResponseCallback;
import app.cache.TaskExecutor;
import app.crypto.codec.AesHelper;
import app.crypto.codec.RsaSignFacade;
import app.pay.cashier.PayUrls;

public enum PayInitBiz {
    INIT;

    /**
     * Sent as body parameters. Of these, only VALUE_CASHIER_VER is also part of the signed string.
     */
    public final static String VALUE_RSA_VER="1.0";
    public final static String VALUE_CASHIER_VER="1.0";
    public final static String VALUE_CONFIG_VER="1.0"; 

    private PayInitBiz() {
    }
    /**
     * 获取初始化信息失败时用作回退的配置信息
     */
    public InitInfo loaclInitInfo = null;

    public void initSdk(final Activity activity, final String appID, final InitInfoCallBack initInfoCallBack) {
        TaskExecutor.getInstance().execute(Priority.HIGH, new Runnable() {
            @Override
            public void run() {
                getInitInfo(activity, VALUE_CONFIG_VER, appID, new InitInfoCallBack() {
                    @Override
                    public void onError(HttpResponse2 response) {
                        // The fallback passes the failed response together with the local info, so
                        // the caller gets onSuccess with an error response. This also covers
                        // decrypted info that lacked a body or goodsList.
                        if (loaclInitInfo != null) {
                            initInfoCallBack.onSuccess(response, loaclInitInfo);
                        } else {
                            initInfoCallBack.onError(response);
                        }
                    }
                    @Override
                    public void onSuccess(HttpResponse2 response, InitInfo initInfo) {
                        initInfoCallBack.onSuccess(response, initInfo);
                    }
                });
            }
        });
    }

    /**
     * The signature covers appID, cashierVer and nonce, but not configVer or rsaVer. The nonce is
     * the current time in milliseconds as a decimal string.
     */
    private void getInitInfo(Activity activity, String configVer, String appID, final InitInfoCallBack listener) {
        String nonce = "" + System.currentTimeMillis();
        String sign = RsaSignFacade.sign(getSinStr(appID, VALUE_CASHIER_VER, nonce), PayUrls.signKey, "utf-8");
        HttpClient.post(PayUrls.getInitAppUrl(activity)).addHeader(Parms.SIGN, sign)
                .addBodyParam(Parms.CASHIER_VER, VALUE_CASHIER_VER).addBodyParam(Parms.CONFIG_VER, configVer).addBodyParam(Parms.RSA_VER, VALUE_RSA_VER)
                .addBodyParam(Parms.NONCE, nonce)
                .addBodyParam(Parms.APP_ID, appID).json("body").enqueue(new ResponseCallback<InitInfo>(InitInfo.class) {
                    @Override
                    public void onError(HttpResponse2 response) {
                        listener.onError(response);
                        LogUtil.i("initSdk", "---initSdk onError----");  
                    }

                    @Override
                    public void onSuccess(final HttpResponse2 response) {
                        // Decryption and parsing run on a worker task. The Handler then moves the
                        // listener call to the main thread.
                        TaskExecutor.getInstance().execute(Priority.HIGH, new Runnable() {
                            @Override
                            public void run() {
                                final String result = AesHelper.decryptHex(response.getResponseText());
                                LogUtil.i("initSdk", "getInitInfo = "+result);
                                final InitInfo initInfo = JsonUtils.fromJson(InitInfo.class, result);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Success needs the parsed info, its body and its
                                        // goodsList all to be non-null. An empty goodsList still
                                        // counts as success.
                                        if (initInfo != null && initInfo.body != null && initInfo.body.goodsList != null) {
                                            listener.onSuccess(response, initInfo);
                                        } else {
                                            listener.onError(response); 
                                        }
                                    }
                                });
                            }

                        });

                    }
                });

    }
     
    /**
     * The signature covers appID, authName and nonce, but not amount. Any non-null parse counts as
     * success; no inner fields are checked.
     */
    public void getUserInfo(Activity activity, String authName, String amount, String appID, final InitUserCallBack listener) {
        String nonce = "" + System.currentTimeMillis();
        String sign = RsaSignFacade.sign(getUserSinStr(appID, authName, nonce), PayUrls.signKey, "utf-8");
        HttpClient.post(PayUrls.getInitUserUrl(activity)).addHeader(Parms.SIGN, sign)
                .addBodyParam(Parms.AUTH_NAME, authName).addBodyParam(Parms.AMOUNT, amount).addBodyParam(Parms.RSA_VER, VALUE_RSA_VER)
                .addBodyParam(Parms.NONCE, nonce)
                .addBodyParam(Parms.APP_ID, appID).json("body").enqueue(new ResponseCallback<UserInitBean>(UserInitBean.class) {
                    @Override
                    public void onError(HttpResponse2 response) {
                        listener.onError(response);
                        LogUtil.i("initSdk", "---initSdk onError----");  
                    }

                    @Override
                    public void onSuccess(final HttpResponse2 response) {
                        TaskExecutor.getInstance().execute(Priority.HIGH, new Runnable() {
                            @Override
                            public void run() {
                                final String result = AesHelper.decryptHex(response.getResponseText());
                                LogUtil.i("initSdk", "getUserInfo = "+result);
                                final UserInitBean userInitBean = JsonUtils.fromJson(UserInitBean.class, result);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (userInitBean != null) {
                                            listener.onSuccess(response, userInitBean);
                                        } else {
                                            listener.onError(response); 
                                        }
                                    }
                                });
                            }

                        });

                    }
                });

    }
    /**
     * Field order is fixed; for example appID "A1" and nonce "123" give
     * appID=A1&cashierVer=1.0&nonce=123. The string is logged before it is signed.
     */
    private String getSinStr(String appId, String cashierVer, String nonce){
        String signStr = String.format("appID=%s&cashierVer=%s&nonce=%s", appId, cashierVer, nonce);
        LogUtil.i("initSdk", "---initSdk signStr----="+signStr);   
        return signStr;
    }
    /**
     * Same layout as getSinStr, with authName in place of cashierVer.
     */
    private String getUserSinStr(String appId, String authName, String nonce){
        String signStr = String.format("appID=%s&authName=%s&nonce=%s", appId, authName, nonce);
        LogUtil.i("initSdk", "---initSdk getUserSinStr----="+signStr);   
        return signStr;
    }
     
    /**
     * Body and header keys. Several of them match the key names written into the signed strings,
     * so a rename has to change both places together.
     */
    public class Parms {
        public final static String SIGN = "sign";
        public final static String APP_ID = "appID";
        public final static String CASHIER_VER = "cashierVer";
        public final static String RSA_VER = "rsaVer";
        public final static String NONCE = "nonce";
        public final static String CONFIG_VER = "configVer";
        public final static String AUTH_NAME = "authName";
        public final static String AMOUNT = "amount";
    } 
  
}
