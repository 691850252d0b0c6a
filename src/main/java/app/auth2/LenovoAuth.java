/*
 * Thin static front for the current user's login state, sign-in and account verification. Each
 * method takes a Context and forwards to NormalSingleUserAuth or AccountServerApi, so the real
 * behaviour lives in those classes; this class holds no state of its own.
 */
package app.auth2;

import android.content.Context;

import app.registration.AccountServerApi;
import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.OnVerifyListener;

public class LenovoAuth {

    public static boolean isOnline(Context context) {
        int status = NormalSingleUserAuth.getStatus(context);
        // status 2 means online
        LOGIN_STATUS loginStatus = status == 2?LOGIN_STATUS.ONLINE:LOGIN_STATUS.OFFLINE;
        // The LOGIN_STATUS value exists only inside this method, so callers just get a boolean:
        // true only for status 2.
        return loginStatus == LOGIN_STATUS.ONLINE;
    }

    public static String getUserName(Context context) {
        return NormalSingleUserAuth.getUsername(context);
    }

    public static String getUserId(Context context) {
        return NormalSingleUserAuth.getUserId(context);
    }

    public static void logout(Context context) {
        NormalSingleUserAuth.clearLoginInfo(context);
    }

    /**
     * Returns its result directly, unlike authenticate, which reports through the listener.
     */
    public static String loginWith(Context context, String appId, boolean renewSt) {
        return NormalSingleUserAuth.authenticate(context, appId, renewSt);
    }

    public static void authenticate(Context context, String appId, OnAuthenListener onAuthenListener) {
        NormalSingleUserAuth.getStData(context, appId, onAuthenListener, true, null);
    }

    public static void verify(Context context,OnVerifyListener listener) {
        // Sends the stored user name from getUserName, so it relies on a name having been saved at
        // login.
        AccountServerApi.requestVerifyLink(context,getUserName(context), listener);
    }
}
