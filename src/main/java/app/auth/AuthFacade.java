/*
 * Static entry point for setup, account lookups, the ad popup and auth verification. Each call
 * delegates to a helper singleton or to AdPopupHelper. init sets isLegacyDevice and then
 * initializes avatar handling, HTTP DNS, the account helper with the game ID, and analytics app
 * info, in that order. The initialized flag is separate: init never sets it, and it changes only
 * through setInitialized.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.game.listener.OnAuthVerifyListener;
import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.userauth.UserAuthManager;

import sdk.game.core.helper.ServerConfig;
import app.floatball.AccountAuthHelper;
import app.floatball.RealAuthHelper;

public class AuthFacade {
    public static boolean initialized=false;

    /**
     * Written only by init, so it stays false until init runs.
     */
    public static boolean isLegacyDevice=false;
    /**
     * Nothing guards against repeat calls, so each call reruns every setup step and recomputes
     * isLegacyDevice.
     */
    public static void init(Context context,String gameID){
        isLegacyDevice=Build.VERSION.SDK_INT<Build.VERSION_CODES.M;//android 6.0 以下为老旧设备
        
        UserAuthManager.INIT.initAvatar(context);

        ServerConfig.initHttpDns(context);

        AccountAuthHelper.INIT.init(context,gameID);

        AnalyticsDataHelper.initAppInfo(context);
        
    }
    public static String getUserName(Context context) {
        return AccountAuthHelper.INIT.getUserName(context);
    }
    public static String getAuthInfo(Context context, String st, String realm) {
        return AccountAuthHelper.INIT.getUserId(context,st,realm);
    }
    public static String getAuthInfoWithFlag(Context context, String realm, boolean isGetLogin) {
        return AccountAuthHelper.INIT.getStData(context,realm,isGetLogin);
    }
    public static void authenticate(Context context, String gameID, OnAuthenListener oAuthenListener) {
        AccountAuthHelper.INIT.getStInfo(context,gameID,oAuthenListener);
    }
    /**
     * Always forced, using ad code "5", so many failure paths open a screen instead of reporting
     * an error.
     */
    public static void showAdPopup(Context context, OnAuthenListener oAuthenListener){
        AdPopupHelper.showPopup(context,oAuthenListener,true);
    }
    public static void verify(Activity context, String accessToken, OnAuthVerifyListener onAuthenListener){
        // Same as the four-argument verify with a verifyType of 3.
        RealAuthHelper.INIT.checkRealAuth(context,accessToken,3,onAuthenListener);
    }

    /**
     * verifyType is passed to RealAuthHelper unchanged.
     */
    public static void verify(Activity context, String accessToken, int verifyType, OnAuthVerifyListener onAuthenListener){
        RealAuthHelper.INIT.checkRealAuth(context,accessToken,verifyType,onAuthenListener);
    }
    public static void setInitialized(boolean status){
        AuthFacade.initialized=status;
    }
    public static boolean isInitialized(){
        return AuthFacade.initialized;
    }
}
