/*
 * Single callback reporting whether authentication succeeded, with accompanying data.
 */
package com.lenovo.game.listener;

public interface OnAuthenListener {

    void onFinished(boolean isAuthenSuc,String data);

}
