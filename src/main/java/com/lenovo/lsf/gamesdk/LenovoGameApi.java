/*
 * Static entry point for the game SDK, and doInit must come first. doInit resets the font
 * configuration and checks that the given id matches the manifest app id. On its first successful
 * call it starts the image loader, the auth facade and device-id setup, and the device callback
 * then sets up the avatar and online-time statistics. doAutoLogin refuses to run before init and
 * initializes the pay API after a successful login. doPay validates a GamePayRequest before
 * handing the map to LenovoPayApi. The remaining calls delegate to AuthFacade.
 */
package com.lenovo.lsf.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.lenovo.api.LenovoPayApi;
import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.game.listener.OnAuthVerifyListener;
import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.userauth.UserAuthManager;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.SDKUtility;
import com.lenovo.lsf.gamesdk.oaid.InitAvatarCallBack;
import com.lenovo.lsf.gamesdk.oaid.LeDeviceBiz;
import com.lenovo.telsanix.action.DialogClickListener;
import com.lenovo.telsanix.ui.MessageDialog;

import app.auth.AuthFacade;
import app.floatball.ImageLoaderHelper;

import java.util.LinkedHashMap;

/**
 * Game API
 */
public class LenovoGameApi {

    public static final int PAY_CANCEL = 1003;
    public static final int PAY_FAIL = 1002;
    public static final int PAY_HANDLING = 1004;
    public static final int PAY_SUCCESS = 1001;
    public static final String TAG = "gamesdk-lenovo";
    public static final String SDK_NAME = "gamesdk-lenovo";
    public static final String PUBLISH_VERSION_NAME = "20151224";
    /**
     * Overwritten on every doInit call, including repeated ones.
     */
    public static Application mApp;
    /**
     * Set once by the first doInit that passes the app-id check. doAutoLogin reads it to reject
     * early calls.
     */
    public static volatile boolean init = false;

    /**
     * init the game SDK
     *
     * @param activity Context
     * @param gameID the Open App ID, must match the AndroidManifest.xml
     */
    public static void doInit(final Activity activity, final String gameID) {
        mApp = activity.getApplication();

        LogUtil.d(TAG, "gamesdk-lenovo PUBLISH_VERSION_NAME = 20151224  VERSION_NAME = V3.2.3");

        // This runs before the app-id check, so even a call that then throws has already reset the
        // font configuration.
        reSetTextSize(activity);
        final String openAppId = SDKUtility.getAppID(activity);
        // TextUtils.equals treats two nulls as equal. A mismatch throws before any setup, so init
        // stays false.
        if (!TextUtils.equals(openAppId, gameID)) {
            throw new RuntimeException(
                "Inconsistency between the Open App ID and the AndroidManifest.xml");
        }
        // Later calls only repeat the font reset and the app-id check.
        if (!init) {
            init = true;
            ImageLoaderHelper.INIT.init(activity);
            AuthFacade.init(activity, openAppId);
            // Avatar setup and the statistics hooks run only when LeDeviceBiz invokes
            // initAvatarSuccess, not directly inside doInit.
            LeDeviceBiz.INIT.initDeviceId(activity, new InitAvatarCallBack() {

                @Override
                public void initAvatarSuccess() {
                    UserAuthManager.INIT.initAvatar(activity);
                    registerAppCallback(activity);
                }
            });
        }
    }

    /**
     * auto login
     *
     * @param activity
     * @param callback login result listener
     */
    public static void doAutoLogin(final Activity activity,
                                   final IAuthResult callback) {
        if (!init) {
            throw new RuntimeException("Game SDK must be initialized, "
                    + "Execute LenovoGameApi.doInit()");
        } else {
            UserAuthManager.INIT.doAutoLogin(activity,
                new OnAuthenListener() {

                    @Override
                    public void onFinished(boolean success, String message) {
                        // The caller is told first. The pay API is initialized only after a
                        // successful login, with the manifest app id.
                        callback.onFinished(success, message);

                        if (success) {
                            String appId = SDKUtility.getAppID(activity);
                            LenovoPayApi.init(activity, appId);
                        }
                    }
                });
        }
    }

    /**
     * real-name authentication check
     *
     * @param activity
     * @param extra
     * @param listener verify result listener
     */
    public static void doCheckRealAuth(Activity activity, String extra, OnAuthVerifyListener listener) {
        AuthFacade.verify(activity, extra, listener);
    }

    /**
     * pay api
     * 
     * @param activity
     * @param gameId
     * @param request GamePayRequest
     * @param callback pay result listener
     */
    public static void doPay(Activity activity, String gameId,
                             GamePayRequest request, IPayResult callback) {
        // bulid returns null on any validation failure.
        LinkedHashMap<String, String> params = request.bulid();
        if (params != null) {
            doNewPay(activity, params, callback);
        } else {

            // The message is given as a resource name. The sure handler does nothing, and the pay
            // callback is never invoked on this path.
            MessageDialog dlg = new MessageDialog(activity);
            dlg.setMessage("com_lenovo_pay_data_error").
                    setCancelable(false).
                    setCanceledOnTouchOutside(false).
                    setOnSureEvent(new DialogClickListener(){

                        @Override
                        public void onDlgClick(View v) {

                        }
                    }).show();
        }
    }

    /**
     * 支付API
     * @param activity
     * @param params
     * @param callback
     */
    public static void doNewPay(Activity activity,LinkedHashMap<String, String> params,
                                IPayResult callback) {
        // The map is passed straight through without GamePayRequest's checks, so callers must
        // supply valid parameters.
        LenovoPayApi.doPay(activity, params, callback);
    }

    /**
     * Quit the game
     * 
     * @param activity
     * @param callback quit listener
     */
    public static void doQuit(Activity activity,IAuthResult callback) {
        // Quitting goes through the ad popup, and the callback is passed along.
        AuthFacade.showAdPopup(activity, callback);
    }


    /**
     * @param isLimitLoginTime whether the login time is limited
     */
    public static void isLimitLoginTime(boolean isLimitLoginTime) {
        // The flag is forwarded as is to AuthFacade.setInitialized.
        AuthFacade.setInitialized(isLimitLoginTime);
    }

    /**
     * reset the font settings to the default configuration
     * 
     * @param context
     */
    public static void reSetTextSize(Context context) {
        Resources res = context.getResources();
        // setToDefaults gives a default font scale, and updateConfiguration applies it to this
        // context's resources, overriding the user's font size setting.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static void registerAppCallback(final Activity activity) {
        OnLineStatisticsClass.getInstance().init(activity);
        // Each duration report only tracks a fixed event, and the duration string is not passed
        // on. Alive reports are ignored.
        OnLineStatisticsClass.getInstance().setOnLineImpl(new OnLineImpl() {

            @Override
            public void onReportDuration(String duration) {
                AnalyticsDataHelper.trackEventCommon("lenovosdk","sdk_optime");
            }

            @Override
            public void onReportAlive() {
            }
        });
    }

}
