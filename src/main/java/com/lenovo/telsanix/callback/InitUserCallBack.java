/*
 * Reports a user-init request: the raw HttpResponse2 on error, or that response with the parsed
 * UserInitBean on success.
 */
package com.lenovo.telsanix.callback;

import com.lenovo.telsanix.bean.UserInitBean;

import app.cache.HttpResponse2;

public interface InitUserCallBack {

    public void onError(HttpResponse2 httpResponse2);

    public void onSuccess(HttpResponse2 httpResponse2, UserInitBean userInitBean);
}
