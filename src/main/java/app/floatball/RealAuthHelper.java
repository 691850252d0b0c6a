/*
 * Checks and submits real-name verification for a user over HTTP and reports each outcome through
 * an OnAuthVerifyListener. checkRealAuth asks for the user's status and then reports success,
 * fails with 1001 for a minor-mode account, or opens RegistRealAuthDialog through
 * showRealAuthDialog and showRegistDialog. submitRealAuth sends the ID number and name through
 * ServerConfig.encryptPayload and reports whether the server now marks the user as verified. In
 * both requests the RSA2 sign is added after the fields it is computed from, and code 10000 is the
 * only success code.
 */
package app.floatball;

import android.app.Activity;
import android.content.Context;

import app.cache.HttpClient;
import app.cache.HttpResponse2;
import app.cache.ParamMap3;
import app.cache.ResponseCallback;

import com.lenovo.game.bean.RegistAuthResult;
import com.lenovo.game.listener.OnAuthVerifyListener;
import com.lenovo.game.listener.OnLoginAuthenListener;
import com.lenovo.game.ui.RegistRealAuthDialog;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.SDKUtility;

import app.device.DeviceInfo2;
import sdk.game.core.helper.ServerConfig;

/**
 * 实名制相关接口实现类
 */
public enum RealAuthHelper {
    INIT;



    /**
     * A static entry point that forwards to the given constant's showRegistDialog; the check
     * callback passes RealAuthHelper.this.
     */
    public static void showRealAuthDialog(RealAuthHelper realAuthHelper,Activity activity, String accessToken, String realm,boolean verifyIDCard,boolean allowBack, final OnAuthVerifyListener verifyListener) {
        realAuthHelper.showRegistDialog(activity,accessToken,realm,verifyIDCard,allowBack,verifyListener);
    }


    /**
     * 调用接口获取实名制信息，有可能直接正常，有可能弹出实名制窗口
     */
    public void checkRealAuth(final Activity activity, final String accessToken, int verifyType,
                              final OnAuthVerifyListener verifyListener) {
        try {
            LogUtil.d("verification", "--doCheckRealAuth: ");
            ParamMap3 paramMap = new ParamMap3();
            paramMap.put("appId", ServerConfig.getApiVersion(activity));
            paramMap.put("openAppId", SDKUtility.getAppID(activity));
            paramMap.put("sign_type", "RSA2");
            // sign is computed from the params put so far, so it must stay the last field added.
            paramMap.put("sign", ServerConfig.signParams(activity, paramMap.params));

            String accountScence = SDKUtility.getAppID(activity);
            // allowBack is true only for verifyType 1. verifyType 2 replaces the app-ID realm with
            // a fixed realm, and any other value keeps the app ID.
            final boolean allowBack = verifyType==1?true:false;
            if(verifyType==2){
                accountScence = "billing.vendor.example";
            }
            final String realm = accountScence;
            HttpClient.get(ServerConfig.UrlBuilder.getRealNameCertUrl(activity))
                    .addHeader("realm", accountScence)
                    .addHeader("token", accessToken)
                    .formBody(paramMap)
                    .enqueueWithCallback(new ResponseCallback<RegistAuthResult>(RegistAuthResult.class) {
                        // Starts at 0 and changes only in onSuccess, so onError reports whatever
                        // code is current, with an empty message.
                        public int errorCode = 0;

                        @Override
                        public void onError(HttpResponse2 response) {
                            super.onError(response);

                            if (verifyListener != null) {
                                verifyListener.onBackFailed(errorCode, "");
                            }
                        }

                        @Override
                        public void onSuccess(HttpResponse2 response) {
                            super.onSuccess(response);
                            if (response.getData() != null && response.getData() instanceof RegistAuthResult) {
                                RegistAuthResult result = (RegistAuthResult) response.getData();
                                errorCode = result.code;
                                // With code 10000 and data present, status 1 reports success.
                                // Otherwise a minor gets failure 1001 with the server's message,
                                // and other users get the dialog only when verifyConfigStatus
                                // requires verification for this verifyType, or else success. Any
                                // other code, such as 10001, fails with the server's code and
                                // message.
                                if (result.code == 10000 && result.data != null) {
                                    if (verifyListener != null) {
                                        //判断有没有实名制信息
                                        if (result.data.certificationStatus == 1) {
                                            verifyListener.onBackSuccess(true, result.data.args,result.data.pi);
                                        } else {
                                            if(result.data.minors){
                                                //检查到未实名制，且游戏是在未成年模式之下，直接返回failed(1001,)
                                                verifyListener.onBackFailed(1001,result.message);
                                            }else {
                                                RegistAuthResult.DataBean.VerifyConfigStatusBean vc = result.data.verifyConfigStatus;
                                                // isForceVerify for the same verifyType becomes the
                                                // dialog's verifyIDCard flag.
                                                if (null != vc && vc.isNeedVerify(verifyType)) {
                                                    //根据后台返回，判断是否要弹实名制页
                                                    showRealAuthDialog(RealAuthHelper.this,activity,accessToken,realm,vc.isForceVerify(verifyType),allowBack,verifyListener);
                                                } else {
                                                    verifyListener.onBackSuccess(true, result.data.args,result.data.pi);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    verifyListener.onBackFailed(result.code, result.message);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building or signing the parameters end here, and the
            // listener is never called.
            e.printStackTrace();
        }

    }

    /**
     * Adapts the dialog's callbacks to the caller's listener. Success is passed on, an account
     * switch is passed on only when the caller also implements OnLoginAuthenListener, and failures
     * reported by the dialog are not passed on.
     */
    public final void showRegistDialog(Activity activity,String accessToken,String realm, boolean verifyIDCard, boolean allowBack,
                                  final OnAuthVerifyListener verifyListener) {

        OnLoginAuthenListener listener = new OnLoginAuthenListener() {
            @Override
            public void onSwichAccount() {
                if(verifyListener instanceof OnLoginAuthenListener){
                    ((OnLoginAuthenListener) verifyListener).onSwichAccount();
                }
            }

            @Override
            public void onBackSuccess(boolean verifyStatus,int args,String pi) {
                verifyListener.onBackSuccess(verifyStatus,args,pi);
            }

            @Override
            public void onBackFailed(int errCode, String errorMsg) {
            }
        };
        RegistRealAuthDialog dialog = new RegistRealAuthDialog(activity,accessToken,realm,verifyIDCard,allowBack, listener);
        dialog.showDialog();
    }

    /**
     * 提交实名制信息
     */
    public void submitRealAuth(final Context activity, String accessToken, String idCard, String name, final String realm,
                               final OnAuthVerifyListener verifyListener) {
        ParamMap3 paramMap = new ParamMap3();
        paramMap.put("appId", ServerConfig.getApiVersion(activity));
        paramMap.put("deviceModel", DeviceInfo2.getDeviceModel(activity));
        // The ID number and name are encrypted before they are put, so the sign computed below
        // covers the encrypted values.
        paramMap.put("idNumber", ServerConfig.encryptPayload(activity, idCard));

        paramMap.put("name", ServerConfig.encryptPayload(activity, name));
        paramMap.put("openAppId", SDKUtility.getAppID(activity));
        paramMap.put("osVersion", DeviceInfo2.getSystemVersion(activity));
        paramMap.put("sdkVersion", "V3.2.3");
        paramMap.put("sign_type", "RSA2");
        paramMap.put("sign", ServerConfig.signParams(activity, paramMap.params));
        HttpClient
                .post(ServerConfig.UrlBuilder.getCertificationUrl(activity))
                .addHeader("realm", realm)
                .addHeader("token", accessToken)
                .formBody(paramMap)
                .enqueueWithCallback(new ResponseCallback<RegistAuthResult>(RegistAuthResult.class) {
                    // These defaults reach onError unless an earlier success response has replaced
                    // them.
                    public int errorCode = 0;
                    public String errorMessage = "error";
                    public boolean verified;

                    @Override
                    public void onError(HttpResponse2 response) {
                        super.onError(response);

                        if (verifyListener != null) {
                            verifyListener.onBackFailed(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onSuccess(HttpResponse2 response) {
                        super.onSuccess(response);
                        if (response.getData() != null && response.getData() instanceof RegistAuthResult) {
                            RegistAuthResult result = (RegistAuthResult) response.getData();
                            errorCode = result.code;
                            errorMessage = result.message;
                            // Success needs code 10000, data present and certificationStatus 1.
                            // For example, code 10000 with status 0 fails with code 10000 and the
                            // server's message.
                            if (result.code == 10000
                                    && result.data != null && verifyListener != null) {
                                verified = result.data.certificationStatus == 1;
                                if (verified) {
                                    verifyListener.onBackSuccess(verified, result.data.args,result.data.pi);
                                } else {
                                    verifyListener.onBackFailed(errorCode, errorMessage);
                                }
                            } else {
                                // A null listener skips this failure report, just as it skips the
                                // success path above.
                                if (verifyListener != null) {
                                    verifyListener.onBackFailed(errorCode, errorMessage);
                                }
                            }
                        }
                    }
                });
    }
}
