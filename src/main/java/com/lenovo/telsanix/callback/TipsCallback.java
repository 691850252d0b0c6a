/*
 * Receives doTips results: the raw HttpResponse2 on error, or the parsed TipsResultBean whose code
 * was 10000.
 */
package com.lenovo.telsanix.callback;

import com.lenovo.telsanix.bean.TipsResultBean;

import app.cache.HttpResponse2;

public interface TipsCallback {

    public void onError(HttpResponse2 httpResponse2);

    public void onSuccess(TipsResultBean tipsResultBean);
}
