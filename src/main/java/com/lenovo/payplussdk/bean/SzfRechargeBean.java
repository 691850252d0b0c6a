package com.lenovo.payplussdk.bean;

import com.lenovo.payplussdk.util.JsonKey;

import java.util.List;

/**
 * Reply whose data key maps to a list of RechargeBean, not a string.
 */
public class SzfRechargeBean {
    @JsonKey(value = "code")
    public String code;
    @JsonKey(value = "msg")
    public String msg;
    @JsonKey(value = "data")
    public List<RechargeBean> rechargeBeans;
}
