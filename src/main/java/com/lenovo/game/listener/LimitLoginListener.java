package com.lenovo.game.listener;

public interface LimitLoginListener {
    /**
     * Receives the pi string when the OK action fires.
     */
    void onOkAction(String pi);
}
