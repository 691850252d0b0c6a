/*
 * Callbacks for login outcomes: activation, verification, coded errors or restricted login.
 */
package com.lenovo.game.listener;

public interface LoginoutListener {
    void onActivation();

    void onVerification();

    void onError(int ret, String error);

    void onRestrictLogin(int type, String message);
}
