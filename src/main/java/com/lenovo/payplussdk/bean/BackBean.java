/*
 * Plain record of code, msg and data strings, each aliased under its own field name.
 */
package com.lenovo.payplussdk.bean;

import app.cache.FieldAlias;

public class BackBean {
    @FieldAlias("code")
    public String code;
    @FieldAlias("msg")
    public String msg;
    @FieldAlias("data")
    public String data;
}
