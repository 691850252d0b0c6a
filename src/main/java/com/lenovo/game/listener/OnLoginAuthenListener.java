/*
 * Adds an account-switch callback to the verification success and failure callbacks.
 */
package com.lenovo.game.listener;

public interface OnLoginAuthenListener extends OnAuthVerifyListener{
    /**
     * 切换其它账号回调
     */
    void onSwichAccount();
}
