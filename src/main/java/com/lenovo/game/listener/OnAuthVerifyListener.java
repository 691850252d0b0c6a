/*
 * Reports a verification result: success with its type and data, or a failure code and message.
 */
package com.lenovo.game.listener;

public interface OnAuthVerifyListener {

    /**
     * 验证成功回调
     */
    void onBackSuccess(boolean success, int verifyType, String data);

    /**
     * 验证失败回调
     */
    void onBackFailed(int errorCode,String message);

}
