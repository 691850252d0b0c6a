package com.lenovo.telsanix.callback;

/**
 * Result of polling a charge order: onSuccess once it is paid, onError when polling ends without
 * that.
 */
public interface QueryResultBack {

    public void onSuccess(String orderId, String msg);

    public void onError(String orderId, int code, String msg);
}
