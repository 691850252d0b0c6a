/*
 * Reports an init-info request: the raw HttpResponse2 on error, or that response with the parsed
 * InitInfo on success.
 */
package com.lenovo.telsanix.callback;

import com.lenovo.telsanix.bean.InitInfo;

import app.cache.HttpResponse2;

public interface InitInfoCallBack {

    public void onError(HttpResponse2 httpResponse2);

    public void onSuccess(HttpResponse2 httpResponse2, InitInfo initInfo);
}
