package com.lenovo.game.listener;

public interface LimitLoginListener {
    /**
     * Receives the button's text when the OK action fires.
     */
    void onOkAction(String buttonText);
}
