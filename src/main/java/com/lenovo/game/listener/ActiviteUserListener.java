/*
 * Callbacks for the three choices in the activation dialog: appeal, activate and close.
 */
package com.lenovo.game.listener;

public interface ActiviteUserListener {
    //申诉
    void onAppeal();

    //激活
    void onActivite();

    //关闭
    void onCancel();
}
