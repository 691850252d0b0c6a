/*
 * Response record whose data key maps to a list of RechargeBean entries, held in rechargeBeans
 * alongside code and msg.
 */
package com.lenovo.payplussdk.bean;

import app.cache.FieldAlias;

import java.util.List;

public class SzfRechargeBean {
    @FieldAlias("code")
    public String code;
    @FieldAlias("msg")
    public String msg;
    @FieldAlias("data")
    public List<RechargeBean> rechargeBeans;
}
