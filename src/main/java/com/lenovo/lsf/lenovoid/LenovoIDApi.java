package com.lenovo.lsf.lenovoid;

import android.content.Context;
import android.os.Bundle;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.lsf.lenovoid.server.ServerApi;
import com.lenovo.lsf.lenovoid.server.UserInfo;
import com.lenovo.lsf.lenovoid.utility.LogUtil2;

import app.auth2.LenovoAuth;

/**
 * The program's own sign-in facade. Sign-in, tickets, the saved user and logout go through the
 * in-tree login (LenovoAuth with the login screens), so every Android version takes the same
 * path; what the account server knows about a ticket is asked through ServerApi.
 */
public class LenovoIDApi {

    public static String realm;

    /**
     * Remembers the game's realm. No params are read.
     */
    public static void init(Context context, String realm, Bundle params) {
        LenovoIDApi.realm = realm;
        LogUtil2.debug("LenovoIDApi", "init realm = " + realm);
    }

    public static String getUserName(Context context) {
        return LenovoAuth.getUserName(context);
    }

    public static LOGIN_STATUS getStatus(Context context) {
        return LenovoAuth.isOnline(context) ? LOGIN_STATUS.ONLINE : LOGIN_STATUS.OFFLINE;
    }

    /**
     * A service ticket for the realm, without any screen; null when there is no signed-in user or
     * the server refuses.
     */
    public static String getStData(Context context, String realm, boolean renewSt) {
        return LenovoAuth.loginWith(context, realm, renewSt);
    }

    /**
     * Signs in for the realm: with a saved user straight on, otherwise through the login screen.
     * The listener gets the ticket, or the error text on failure.
     */
    public static void getStDataInfoEx(Context context, String realm, final OnSTInfoListener listener,
            OnThirdLoginListener thirdLoginListener) {
        LenovoAuth.authenticate(context, realm, new OnAuthenListener() {
            @Override
            public void onFinished(boolean isAuthenSuc, String data) {
                listener.onFinished(isAuthenSuc ? new STInfo(true, data, null) : new STInfo(false, null, data));
            }
        });
    }

    /**
     * The signed-in user's id, or a "USS-" code when no user is signed in.
     */
    public static AccountInfo getUserId(Context context, String st, String realm) {
        AccountInfo info = new AccountInfo();
        info.setUserId(LenovoAuth.getUserId(context));
        return info;
    }

    /**
     * Asks the account server whose the ticket is and whether that account is activated.
     */
    public static AccountInfo getAccountInfo(Context context, String st, String realm) {
        UserInfo userInfo = ServerApi.getUserInfoByToken(context, st, realm);
        AccountInfo info = new AccountInfo();
        if (userInfo.getErrorCode() != null) {
            info.setErrorMessage(userInfo.getErrorCode());
        } else {
            info.setUserId(userInfo.getAccountId());
            info.setVerified(userInfo.isVerified());
        }
        return info;
    }

    public static void setLogout(Context context) {
        LenovoAuth.logout(context);
    }

    /**
     * Asks the account server to send the activation link of the signed-in user.
     */
    public static void showActivePage(Context context, OnVerifyListener listener) {
        LenovoAuth.verify(context, listener);
    }
}
