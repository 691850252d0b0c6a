/*
 * The contract a channel plug-in class implements. ChannelSdkManager instantiates it by name
 * through a no-argument constructor, and SdkFunction forwards the game's calls to it.
 */
package com.calvevia.sdk.plugin;

import android.content.Context;

import com.calvevia.sdk.callback.ExitListener;
import com.calvevia.sdk.callback.OnSplashFinishListener;
import com.calvevia.sdk.callback.RealNameCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a channel plug-in offers the framework. The plug-in class is named in the channel config and
 * created by ChannelSdkManager.
 */
public interface PluginProtocol {
    /**
     * Called once, with the application context, when ChannelSdkManager first loads the plug-in.
     */
    void initApplication(Context context);

    /**
     * Called on every ChannelSdkManager.init, the first included, with the context passed to that
     * call.
     */
    void initActivity(Context context);

    void login(Context context);

    void login(Context context, int i);

    boolean isLogined();

    void accountSwitch(Context context);

    void onDestory(Context context);

    void onExit(ExitListener exitListener);

    /**
     * Sent to the framework's sign-in server as login_ext, with getLoginData sent as login_data.
     */
    HashMap<String, Object> getLoginExt();

    JSONObject getLoginData();

    HashMap<String, Object> getLoginResult();

    /**
     * null means the channel gives no identity info; otherwise the info is reported with the uid
     * after sign-in.
     */
    Map<String, Object> getIdentityInfo();

    void logout();

    void loginDataCallback(JSONObject loginResult);

    void ownLogined(JSONObject loginResult);

    /**
     * Receives the game's pay parameters plus waresid; any exception thrown here becomes result
     * code 4.
     */
    void pay(JSONObject jsonObject) throws JSONException;

    JSONObject getPayData();

    HashMap<String, Object> geyPayResult();

    HashMap<String, Object> getPayExt();

    void passPayInfo(Map map);

    void uploadRole(Map roleInfo);

    void splashAction(Context context);

    void splashAction(Context context, OnSplashFinishListener onSplashFinishListener);

    boolean isSupportLogout();

    boolean isSupportLogoutCallback();

    void verifyRealName(RealNameCallBack realNameCallBack);

    void jumpLeisureSubject();

    boolean isNeedJump();

    void startCustomService();
}
