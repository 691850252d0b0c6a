package com.lenovo.payplussdk.bean;

import com.lenovo.payplussdk.util.JsonKey;

/**
 * Server reply where code, msg and data are all kept as strings.
 */
public class BackBean {
    @JsonKey(value = "code")
    public String code;
    @JsonKey(value = "msg")
    public String msg;
    @JsonKey(value = "data")
    public String data;
}
