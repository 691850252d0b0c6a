/*
 * Receives getUserAuth results: the raw HttpResponse2 on error, or that response with the parsed
 * UserAuthBean on success.
 */
package com.lenovo.telsanix.callback;

import com.lenovo.telsanix.bean.UserAuthBean;

import app.cache.HttpResponse2;

public interface UserInfoCallBack {

    public void onError(HttpResponse2 httpResponse2);

    public void onSuccess(HttpResponse2 httpResponse2, UserAuthBean userAuthBean);
}
