/*
 * Sends the signed logout request and, from the reply's limit type, routes the caller to a
 * restriction, activation or verification callback. The verification case stores the server's
 * interval, timer flag, session id and pi on this singleton. updateCertification then starts a
 * repeating countdown. While a float-ball activity is alive, each tick posts a signed feedback
 * request built from those stored fields. A successful feedback reply whose type is not 1 shows a
 * quit dialog, and a 401 code refreshes the token on the pool. State is shared through public
 * fields, so loginOut must run before updateCertification for the countdown to start.
 */
package app.floatball;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.game.bean.FeadBackResult;
import com.lenovo.game.bean.LoginOutResult;
import com.lenovo.game.listener.LoginoutListener;
import com.lenovo.game.userauth.UserAuthManager;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.advertise.ToolApi;
import com.lenovo.game.utility.SDKUtility;
import com.lenovo.game.utility.Utility;

import app.auth.AuthFacade;
import app.cache.CountDownTimerBase;
import app.cache.HttpClient;
import app.cache.HttpResponse2;
import app.cache.ParamMap3;
import app.cache.Priority;
import app.cache.ResponseCallback;
import app.cache.TaskExecutor;
import app.device.DeviceInfo2;
import sdk.game.core.helper.ServerConfig;

/**
 * 登出，未成年检测
 */
public enum LoginOutManager {
    INIT;

    private LoginOutManager() {
    }

    /**
     * 未成年检测
     */

    public String age;//年龄
    /**
     * Sent as a decimal string in every feedback request.
     */
    public int certificationStatus;//认证状态
    /**
     * Seconds between feedback checks. A verification reply replaces it with the server's
     * duration, and it is multiplied by 1000 for the timer, so the default 60 becomes 60000 ms.
     */
    public int countdownSeconds = 60;//检测间隔（秒）
    /**
     * When false, updateCertification does not start a countdown and cancels any existing one.
     */
    public boolean timerEnabled = true;//用户是否在线计时
    /**
     * Stays -1 until a verification reply supplies one; it is sent as its decimal string.
     */
    public long sessionId = -1;//用户会话ID
    public String personalInfo = null;//个人敏感信息（后续校验状态）
    /**
     * Logout type from the last loginOut call. It is echoed in both requests, and the countdown
     * starts only when it is 1.
     */
    public int loginOutState = 0;

    /**
     * 登出
     */
    public String token = "";

    /**
     * 登出
     *
     * @param context
     * @param st
     */
    public void loginOut(final Context context, String st, int loginOutType, final LoginoutListener loginoutListener) {
        // Both fields are stored before the request because the later feedback checks read them.
        loginOutState = loginOutType;
        token = st;
        LogUtil.d("LoginOutBiz", "doLoginOut st " + token);

        ParamMap3 paramMap = new ParamMap3();
        // Sent as "1" when the user is activated, otherwise "0".
        paramMap.put("activeState", UserAuthManager.INIT.isActivite() ? 1 + "" : 0 + "");
        paramMap.put("appId", ServerConfig.getApiVersion(context));
        paramMap.put("channelId", Utility.getChannelString(context));
        paramMap.put("manufacturer", DeviceInfo2.getManufacturer());
        paramMap.put("deviceModel", DeviceInfo2.getDeviceModel(context));
        paramMap.put("loginOut", String.valueOf(loginOutState));
        paramMap.put("openAppId", SDKUtility.getAppID(context));
        paramMap.put("osVersion", DeviceInfo2.getOsVersion(context));
        paramMap.put("sdkVersion", "V3.2.3");
        paramMap.put("sign_type", "RSA2");
        // The signature covers only the map built so far. The sign field itself, and realm and
        // token (added as separate body params), are outside the signed map.
        String signData = ServerConfig.signParams(context, paramMap.params);
        paramMap.put("sign", signData);

        HttpClient.post(ServerConfig.UrlBuilder.getLogoutUrl(context))
                .addBodyParam("realm", SDKUtility.getAppID(context))
                .addBodyParam("token", token)
                .formBody(paramMap)
                .enqueueWithCallback(new ResponseCallback<LoginOutResult>(LoginOutResult.class) {
                    @Override
                    public void onError(HttpResponse2 response) {
                        super.onError(response);

                        LogUtil.d("LoginOutBiz", "doLoginOut onError : " + response.getResponseText());

                        // The listener is told only when the response carries an exception; any
                        // other failure is just logged.
                        if (response.getError() != null) {
                            loginoutListener.onError(0, response.getError().getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(HttpResponse2 response) {
                        super.onSuccess(response);

                        if (response.getData() != null && response.getData() instanceof LoginOutResult) {
                            LoginOutResult result = (LoginOutResult) response.getData();
                            String message = result.message;

                            if (message == null) {
                                message = "";
                            }

                            // 10000 is the success code, and only then is loginLimitType examined;
                            // any other code falls through to onError with the server message.
                            if (result.code == 10000) {
                                LoginOutResult.DataBean data = result.data;

                                if (data != null) {
                                    int loginLimitType = data.loginLimitType;//登出限制类型 1:登录限制(未成年人等) ；2:认证相关 ；3 激活

                                    if (loginLimitType == 1) {
                                        String loginlimitMsg = data.loginlimitMsg;
                                        // Prefers the specific limit message and falls back to the
                                        // general message when it is empty.
                                        String msg = TextUtils.isEmpty(loginlimitMsg) ? result.message : loginlimitMsg;
                                        loginoutListener.onRestrictLogin(result.code, msg);
                                        return;
                                    } else if (loginLimitType == 3) {
                                        loginoutListener.onActivation();
                                        return;
                                    } else if (loginLimitType == 2) {
                                        // Stores the server values that updateCertification and
                                        // the feedback check read later. For example, a duration
                                        // of 30 makes later ticks 30000 ms apart.
                                        setCountdownSeconds(LoginOutManager.this, data.duration);
                                        setTimerEnabled(LoginOutManager.this, result.data.enable);
                                        setSessionId(LoginOutManager.this, result.data.sessionId);
                                        setPersonalInfo(LoginOutManager.this, result.data.pi);
                                        loginoutListener.onVerification();
                                        return;
                                    }
                                }
                            }

                            // Reached for non-10000 codes, a null data block, or a limit type
                            // other than 1, 2 or 3. The message was normalised to "" above, so it
                            // is never null here.
                            if (loginoutListener != null && message != null) {
                                loginoutListener.onError(result.code, message);
                            }
                        }
                    }
                });
    }

    /**
     * 更新登出后的服务器返回的未成年信息，包站后续校验(Server)
     *
     * @param age
     * @param certificationStatus
     */
    public void updateCertification(String age, int certificationStatus) {
        // These values are sent with every later feedback request.
        this.age = age;
        this.certificationStatus = certificationStatus;

        // Any running timer is cancelled before it is replaced, so at most one countdown created
        // here is active.
        if (loginOutState == 1 && timerEnabled) {
            cancelCountdown();
            // The interval is computed in int arithmetic and then widened, so the default 60 gives
            // 60000 ms; the total count passed is Integer.MAX_VALUE.
            countdownTimer = new LoginOutCountdown(Integer.MAX_VALUE, countdownSeconds * 1000, true);
            countdownTimer.start();
        } else if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * These static accessors read or write the singleton's fields and return the value written;
     * the HTTP callbacks reach them through LoginOutManager.this.
     */
    public static int setCountdownSeconds(LoginOutManager loginOutManager, int duration) {
        loginOutManager.countdownSeconds = duration;
        return duration;
    }

    public static boolean setTimerEnabled(LoginOutManager loginOutManager, boolean enable) {
        loginOutManager.timerEnabled = enable;
        return enable;
    }

    public static long setSessionId(LoginOutManager loginOutManager, long sessionId) {
        loginOutManager.sessionId = sessionId;
        return sessionId;
    }

    public static String setPersonalInfo(LoginOutManager loginOutManager, String pi) {
        loginOutManager.personalInfo = pi;
        return pi;
    }

    public static String getToken(LoginOutManager loginOutManager) {
        return loginOutManager.token;
    }

    public static String setToken(LoginOutManager loginOutManager, String st) {
        loginOutManager.token = st;
        return st;
    }

    /**
     * Called after a 401 feedback code; fetchSt does not read the response.
     */
    public static void onUnauthorized(LoginOutManager loginOutManager, final Context context, HttpResponse2 response) {
        loginOutManager.fetchSt(context, response);
    }

    public static void recheckStatus(LoginOutManager loginOutManager, Context context) {
        loginOutManager.checkPreventAddiction(context);
    }

    public class LoginOutCountdown extends CountDownTimerBase {
        public LoginOutCountdown(int total, long countDownInterval, boolean enable) {
            super(total, countDownInterval, enable);
        }

        @Override
        public void onTick(int currCount) {
            LogUtil.d("LoginOutBiz", "onTick currCount " + currCount);
            // Ticks with no live float-ball activity send nothing, but the timer keeps running.
            if (FloatBallManager.isActivityAlive()) {
                recheckStatus(LoginOutManager.this, FloatBallManager.currentActivity);
            }
        }

        @Override
        public void onFinish() {
        }
    }

    // 倒计时
    public LoginOutCountdown countdownTimer = null;

    public void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    public final void checkPreventAddiction(final Context context) {
        // Without a network the check is skipped entirely, and the next tick tries again.
        if (ToolApi.hasNetwork(context)) {
            ParamMap3 paramMap = new ParamMap3();
            paramMap.put("age", age);
            paramMap.put("appId", ServerConfig.getApiVersion(context));
            paramMap.put("certificationStatus", certificationStatus + "");
            paramMap.put("deviceModel", DeviceInfo2.getDeviceModel(context));
            paramMap.put("loginOut", String.valueOf(loginOutState));
            paramMap.put("openAppId", SDKUtility.getAppID(context));
            paramMap.put("osVersion", DeviceInfo2.getOsVersion(context));
            // pi and age may still be null if no verification reply or certification update has
            // set them.
            paramMap.put("pi", personalInfo);
            paramMap.put("sdkVersion", "V3.2.3");
            paramMap.put("sessionId", String.valueOf(sessionId));
            paramMap.put("sign_type", "RSA2");
            String signData = ServerConfig.signParams(context, paramMap.params);
            paramMap.put("sign", signData);

            HttpClient.post(ServerConfig.UrlBuilder.getFeedbackUrl(context))
                    .addBodyParam("realm", SDKUtility.getAppID(context))
                    .addBodyParam("token", token)
                    .formBody(paramMap)
                    .enqueueWithCallback(new ResponseCallback<FeadBackResult>(FeadBackResult.class) {
                        // Holds the code of the last reply handled by this callback instance.
                        public int resultCode = 0;

                        @Override
                        public void onError(HttpResponse2 response) {
                            super.onError(response);
                        }

                        @Override
                        public void onSuccess(HttpResponse2 response) {
                            super.onSuccess(response);

                            // Parsing or dialog failures inside the handler are caught and
                            // printed, so a tick never throws.
                            try {
                                if (response.getData() != null && response.getData() instanceof FeadBackResult) {
                                    FeadBackResult result = (FeadBackResult) response.getData();
                                    resultCode = result.code;
                                    if (result.code == 10000) {
                                        if (result.data != null) {
                                            // Any type other than 1 shows the quit dialog. The
                                            // specific message is used first, then result.message,
                                            // and showLoginLimitDialog falls back to a string
                                            // resource when both are empty.
                                            if (result.data.preventAddictionType != 1) {
                                                String preventaddictionMsg = result.data.preventAddictionMsg;
                                                String msg = TextUtils.isEmpty(preventaddictionMsg) ? result.message : preventaddictionMsg;

                                                // The dialog is shown only once AuthFacade reports
                                                // it is initialized.
                                                if (AuthFacade.isInitialized()) {
                                                    LoginRestrictionHelper.INIT.showLoginLimitDialog(context, msg);
                                                }
                                            }
                                        }
                                    } else {
                                        // A 401 code refreshes the token in the background, so the
                                        // next tick sends the new one.
                                        if (resultCode == 401) {
                                            onUnauthorized(LoginOutManager.this, context, response);
                                        }

                                        LogUtil.d("LoginOutBiz", "doData onSuccess: " + response.getData() + " code:" + result.code);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Runs on the pool. The token is replaced only when both the appId and the fetched token are
     * non-empty, and the new value is also pushed to UserAuthManager. The catch covers only
     * scheduling, not the task itself.
     */
    public final void fetchSt(final Context context, HttpResponse2 response) {
        try {
            TaskExecutor.getInstance().execute(Priority.HIGH, new Runnable() {
                @Override
                public void run() {
                    String appId = SDKUtility.getAppID(context);
                    if (!TextUtils.isEmpty(appId)) {
                        String st = AuthFacade.getAuthInfoWithFlag(context, appId, true);

                        if (!TextUtils.isEmpty(st)) {
                            setToken(LoginOutManager.this, st);
                            UserAuthManager.setSt(getToken(LoginOutManager.this));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
