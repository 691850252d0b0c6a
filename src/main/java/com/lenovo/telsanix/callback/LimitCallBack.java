package com.lenovo.telsanix.callback;

/**
 * Spending-limit check before a charge: onError when the user is over the limit.
 */
public interface LimitCallBack {

    public void onSuccess();

    public void onError();
}
