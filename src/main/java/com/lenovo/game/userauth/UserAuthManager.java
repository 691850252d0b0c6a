/*
 * Runs the login sequence and keeps the session token, user id and user name in static fields.
 * doAutoLogin authenticates on the UI thread. On success it shows a loading dialog and reloads the
 * session on a background task, then opens a key-login screen. From that screen, an account switch
 * restarts the whole flow, and closing it goes on to a verification check and a logout or
 * restriction query. Most failure paths dismiss the loading dialog and report false to the
 * caller's listener. A verified login reports success, then requests web ads and sets up the
 * floating ball.
 */
package com.lenovo.game.userauth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.game.bean.LeWebAdResult;
import com.lenovo.game.listener.ActiviteUserListener;
import com.lenovo.game.listener.LoginoutListener;
import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.listener.OnKeyLoginListener;
import com.lenovo.game.listener.OnLoginAuthenListener;
import com.lenovo.game.listener.WebAdListener;
import com.lenovo.game.ui.ActivateDialog;
import com.lenovo.game.ui.KeyLoginActivity;
import com.lenovo.game.ui.StartGameLoadDialog;
import com.lenovo.game.ui.webad.WebAdDialog;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.SDKUtility;

import app.auth.AuthFacade;
import app.auth.AdPopupHelper;
import app.cache.TaskExecutor;
import app.cache.Priority;
import app.floatball.LoginRestrictionHelper;
import app.floatball.LoginOutManager;
import app.floatball.FloatBallManager;
import app.floatball.WebAdManager;
import app.floatball.AccountAuthHelper;

import java.util.List;

/**
 * 用户登录
 */
public enum UserAuthManager {
    /**
     * The single enum constant serves as the process-wide instance, so its instance fields are
     * shared by every login attempt.
     */
    INIT;
    public static final String TAG = "UserAuthManager";
    /**
     * Result of the latest verification check in startLoginLimit, exposed by isActivite().
     */
    public boolean isActivite;
    /**
     * At most one loading dialog is referenced at a time: showLoginLoading replaces it and
     * dismissLoading clears it.
     */
    public StartGameLoadDialog mLoadDialog;
    public volatile boolean isWebAdShowed;//是否已显示图文广告
    /**
     * Both are reset at the start of showAdWindow and updated from ad-show callbacks. count
     * tallies answered ads so that the last answer can decide on the fallback popup.
     */
    public volatile int count=0;

    /**
     * Static session values filled by initLoginInfo on a background thread and read by the getters
     * and the popup calls. They stay null until the first load finishes.
     */
    public static String st;
    public static String userId;
    public static String userName;
    public static Context mAppContext;

    public static String getSt(Context context) {
        // An empty value starts a background reload with a no-op listener but does not wait for
        // it. This call still returns the current, possibly null, token, and a later call sees the
        // loaded value.
        if(TextUtils.isEmpty(st)) {
            initLoginInfo(context, new OnAuthenListener() {

                @Override
                public void onFinished(boolean isSuccess, String messsage) {

                }
            });
        }
        return st;
    }

    public static void setSt(String st) {
        UserAuthManager.st = st;
    }

    public static String getUserId(Context context) {
        // Same lazy reload as getSt; the debug line only notes that a value is already cached.
        if (TextUtils.isEmpty(userId)) {
            initLoginInfo(context, new OnAuthenListener() {

                @Override
                public void onFinished(boolean isSuccess, String messsage) {

                }
            });
        }else {
            LogUtil.d(TAG,"lenovoid value");
        }
        return userId;
    }

    public static String getUserName(Context context) {
        if(TextUtils.isEmpty(userName)) {
            initLoginInfo(context, new OnAuthenListener() {

                @Override
                public void onFinished(boolean isSuccess, String messsage) {

                }
            });
        }
        return userName;
    }

    public static void initLoginInfo(final Context context,final OnAuthenListener listener) {
        // Runs on the shared executor at high priority. The three fields are assigned in order,
        // and the listener is then told success whatever the lookups returned, so the listener
        // must not be null.
        TaskExecutor.getInstance().execute(Priority.HIGH, new Runnable() {

            @Override
            public void run() {
                st = AuthFacade.getAuthInfoWithFlag(context, "cashier.lenovomm.com", true);
                userId = AuthFacade.getAuthInfo(context, st, "cashier.lenovomm.com");
                userName = AuthFacade.getUserName(context);
                listener.onFinished(true,"");
            }
        });
    }


    public synchronized void initAvatar(Context context) {
        // Keeps only the application context, so the stored reference does not hold on to an
        // activity.
        mAppContext=context.getApplicationContext();
        AnalyticsDataHelper.trackEvent("lenovoid_login", "init");
        LogUtil.d(TAG, "lenovoid init SDK.V3.2.3");
    }

    public void swichAccount(final Activity activity, String realmid, final OnAuthenListener listener) {
        // Hides the floating ball and prepares ads before logging out. Once logout reports back,
        // whatever its result, the full auto-login runs again and reads the app id itself.
        FloatBallManager.INIT.hideDragFloat();
        WebAdManager.INIT.initAdSdk(activity);
        AccountAuthHelper.INIT.logout(activity, new OnAuthenListener() {

            @Override
            public void onFinished(boolean isSuccess, String messsage) {
                doAutoLogin(activity, listener);
            }
        });
    }

    public void doAutoLogin(final Activity activity, final OnAuthenListener listener) {
        // The app id read here is the realm used for authentication and for every later step of
        // this login.
        final String realmid = SDKUtility.getAppID(activity);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Authentication starts on the UI thread. On success, the loading dialog is posted
                // back to the UI thread because it is a view, while doLoginRestriction is called
                // directly.
                AuthFacade.authenticate(activity, realmid, new OnAuthenListener() {

                    @Override
                    public void onFinished(boolean isSuccess, String messsage) {
                        if (isSuccess) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showLoginLoading(activity);
                                }
                            });
                            doLoginRestriction(activity, realmid, messsage, listener);
                        } else {
                            if (listener != null) {
                                listener.onFinished(false,messsage);
                            }
                        }
                    }
                });
            }
        });
    }

    private void doLoginSuccess(Activity activity, String st, boolean isAuthened, int age, OnAuthenListener listener) {
        LogUtil.d(TAG, "doLoginSuccess");
        // The token is passed as the success message. Ads and the certification update come after
        // the callback, so the caller sees success before either runs.
        listener.onFinished(true, st);
        showAdWindow(activity);
        // 更新防沉迷状态
        LoginOutManager.INIT.updateCertification("" + age, isAuthened ? 1 : 0);
    }

    private void showAdWindow(final Activity activity) {
        // Reset before each request so that results from an earlier login cannot suppress this
        // login's dialog or fallback.
        isWebAdShowed=false;
        count=0;
        WebAdManager.INIT.requestWebAd(activity, new WebAdListener<LeWebAdResult>() {

            @Override
            public void onWebAdDataBack(final LeWebAdResult result) {
                final List<LeWebAdResult.BodyBean> body = result.body;
                // Each ad is checked on its own. The first one reported as not yet shown opens a
                // dialog and is recorded, and later ones are skipped through isWebAdShowed. With
                // three ads where only the second is unshown, the second opens the dialog, and
                // when the third answer brings count to 3 no popup follows.
                for(final LeWebAdResult.BodyBean bodyBean:body) {
                    WebAdManager.INIT.requestAdShowInfo(activity, bodyBean.appAdwordId,new WebAdListener() {
                        @Override
                        public void isAdShowed(boolean show) {
                            if(!show&&!isWebAdShowed) {
                                WebAdDialog webAdDialog = new WebAdDialog(activity, bodyBean);
                                webAdDialog.showDialog();
                                WebAdManager.INIT.recordAdShown(activity,bodyBean.appAdwordId);
                                isWebAdShowed=true;
                            }
                            count++;
                            // Only the final answer, when count equals the list size, decides
                            // whether to fall back to the rich-text popup. An empty list gets no
                            // answers and so no popup.
                            if(count==body.size()) {
                                if(!isWebAdShowed) {
                                    AdPopupHelper.showRichTextPopup(activity, userId, userName, st, null, false);
                                }
                            }
                        }
                    });
                }
            }

			@Override
			public void onNoWebAdData() {
				// With no ad data, the rich-text popup is shown at once, using the cached static
				// session fields.
				AdPopupHelper.showRichTextPopup(activity, userId, userName, st, null, false);
			}
        });
        // 初始化浮窗
        FloatBallManager.INIT.init(activity);
    }

    final void doLoginRestriction(final Activity activity, final String realmid, String et, final OnAuthenListener listener) {
        // Reloads the cached session first, then in its callback reads the token and id again for
        // this app's realm. The callback runs on the executor thread, not the UI thread.
        initLoginInfo(activity,new OnAuthenListener() {

            @Override
            public void onFinished(boolean isSuccess, String messsage) {
                final String st = AuthFacade.getAuthInfoWithFlag(activity, realmid, true);
                String ussid=AuthFacade.getAuthInfo(activity, st, realmid);
                String lename=AuthFacade.getUserName(activity);
                // Continues only with a token and an id that does not start with USS. Anything
                // else reports failure with the reload's message, which initLoginInfo always
                // passes as an empty string.
                if(st!=null&&ussid!=null&&!ussid.startsWith("USS")) {
                    doLoginAvatar(activity, st, realmid);
                    // Login analytics are sent before the key-login screen opens. Switching
                    // accounts restarts the whole flow, while closing the screen moves on to the
                    // verification checks.
                    showKeyLoginDialog(activity,lename,new OnKeyLoginListener() {

                        @Override
                        public void onSwichAccount() {
                            dismissLoading();
                            swichAccount(activity, realmid,listener);
                        }

                        @Override
                        public void onDismis() {
                            startLoginLimit(activity, realmid, st, listener);
                        }
                    });
                }else {
                    if (listener != null) {
                        listener.onFinished(false, messsage);
                    }
                }
            }
        });
    }

    private void doLoginAvatar(Context context, String st, String realmid) {
        LogUtil.i("FloatBiz", "doLoginAvatar");
        AnalyticsDataHelper.trackEventCommon("lenovosdk", "sdk_init");
        AnalyticsDataHelper.event_LoginSUCCESS(context, st, realmid);
    }

    private void startLoginLimit(final Activity activity, final String realmid, final String st, final OnAuthenListener listener) {

        AccountAuthHelper.INIT.checkVerified(activity, realmid, new OnAuthenListener() {

            @Override
            public void onFinished(boolean isSuccess, String message) {
                // The check result is stored but does not gate the next step. loginOut runs for
                // either outcome, and its four callbacks choose the path.
                isActivite = isSuccess;
                LoginOutManager.INIT.loginOut(activity, st, 1, new LoginoutListener() {

                    @Override
                    public void onVerification() {
                        // Verification keeps the loading dialog until its own result arrives; the
                        // other three outcomes dismiss it first.
                        verification(activity, realmid, st, listener);
                    }

                    @Override
                    public void onError(int code, String message) {
                        dismissLoading();
                        if (listener != null) {
                            listener.onFinished(false, message);
                        }
                    }

                    @Override
                    public void onRestrictLogin(int code, String message) {
                        dismissLoading();
                        limitLogin(activity, message, listener);
                    }

                    @Override
                    public void onActivation() {
                        dismissLoading();
                        activation(activity, listener);
                    }
                });
            }
        });
    }


    private void verification(final Activity activity, final String realmid, final String st, final OnAuthenListener listener) {

        AuthFacade.verify(activity, st, 1, new OnLoginAuthenListener() {

            @Override
            public void onSwichAccount() {
                dismissLoading();
                swichAccount(activity, realmid, listener);
            }

            @Override
            public void onBackSuccess(boolean isAuth, int age, String pi) {
                LogUtil.d("verification", "--isAuthened:true   ge:" + age + " pi:" + pi);
                dismissLoading();
                // A verified user completes login, and an unverified one reports failure with an
                // empty message.
                if (isAuth) {
                    doLoginSuccess(activity, st, isAuth, age, listener);
                } else if (listener != null) {
                    listener.onFinished(false, "");
                }
            }

            @Override
            public void onBackFailed(int code, String message) {
                LogUtil.d("verification", "--onBackFailed:code:" + code + " message:" + message);
                dismissLoading();
                // Code 1001 shows the login-limit dialog with the returned message, and other
                // codes report failure directly.
                if (code == 1001) {
                    limitLogin(activity, message, listener);
                } else if(listener!=null){
                    listener.onFinished(false, message);
                }
            }

        });
    }

    private void showKeyLoginDialog(Activity activity, String account,final OnKeyLoginListener keyLoginListener) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Starts the key-login activity on the UI thread with the account name, and its
                // listener carries the next step.
                if (activity != null) {
                    KeyLoginActivity.startActivity(activity, account, keyLoginListener);
                }
            }
        });
    }

    private void activation(Activity activity, final OnAuthenListener listener) {
        // The caller learns of the failure before the activation dialog opens. The dialog's three
        // actions then close the app, open help, or show the restriction dialog.
        if (listener != null) {
            listener.onFinished(false, "");
        }
        ActivateDialog activeDialog = new ActivateDialog(activity);
        activeDialog.showDialog(new ActiviteUserListener() {

            @Override
            public void onCancel() {
                LoginRestrictionHelper.INIT.killApp(activity);
            }

            @Override
            public void onAppeal() {
                LoginRestrictionHelper.INIT.openHelpPage(activity);
            }

            @Override
            public void onActivite() {
                LoginRestrictionHelper.INIT.showRestrictionDialog(activity);
            }
        });
    }

    /**
     * 弹出限制登陆dialog
     */
    private void limitLogin(Context activity, String message, OnAuthenListener listener) {
        // Shows the limit dialog and reports failure with the same message.
        LoginRestrictionHelper.INIT.showLoginLimitDialog(activity, message);
        if (listener != null) {
            listener.onFinished(false, message);
        }
    }

    private void dismissLoading() {
        if (mLoadDialog != null) {
            LogUtil.d(TAG, "dismissLoading");
            mLoadDialog.dismiss();
            // Clearing the reference makes repeated calls harmless and lets showLoginLoading
            // create a fresh dialog.
            mLoadDialog = null;
        }
    }

    final void showLoginLoading(Activity activity) {
        // Skipped entirely on legacy devices. Any earlier dialog is dismissed before a new one is
        // built, and the new one is shown only while the activity is not finishing.
        if (!AuthFacade.isLegacyDevice) {
            dismissLoading();
            mLoadDialog = new StartGameLoadDialog(activity);
            if (activity != null && !activity.isFinishing() && !mLoadDialog.isShowing()) {
                LogUtil.d(TAG, "showLoginLoading");
                mLoadDialog.show();
            }
        }
    }

    public boolean isActivite() {
        return isActivite;
    }

}
