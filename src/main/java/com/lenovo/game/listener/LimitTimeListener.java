/*
 * Callback reporting either a time-limit message or a successful login.
 */
package com.lenovo.game.listener;

public interface LimitTimeListener {
    void onLimitTime(String message);

    void onLoginSuccess();

}
