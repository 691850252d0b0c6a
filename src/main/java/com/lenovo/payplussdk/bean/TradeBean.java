package com.lenovo.payplussdk.bean;

import com.lenovo.payplussdk.util.JsonKey;

/**
 * Same shape as BackBean: code, msg and data are kept as strings.
 */
public class TradeBean {
    @JsonKey(value = "code")
    public String code;
    @JsonKey(value = "msg")
    public String msg;
    @JsonKey(value = "data")
    public String data;
}
