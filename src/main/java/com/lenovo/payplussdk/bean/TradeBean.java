/*
 * Same three-string shape as BackBean: code, msg and data, each aliased under its own field name.
 */
package com.lenovo.payplussdk.bean;

import app.cache.FieldAlias;

public class TradeBean {
    @FieldAlias("code")
    public String code;
    @FieldAlias("msg")
    public String msg;
    @FieldAlias("data")
    public String data;
}
