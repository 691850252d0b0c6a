/*
 * Login result callback that re-declares onFinished(hasSuccess, message) from OnAuthenListener and
 * adds nothing.
 */
package com.lenovo.api;

import com.lenovo.game.listener.OnAuthenListener;

/**
 * 登录回调类
 *
 */

public interface PAuthResult extends OnAuthenListener{
    @Override public void onFinished(boolean hasSuccess,String message);
}
