/*
 * Serializable pre-payment data with the same three FieldAlias keys as AfterPayBean, but vipLevel
 * here is a TipsBean.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

/**
 * 支付前数据
 */
public class BeforePayBean implements Serializable {
    public static final long serialVersionUID = 1L;


    @FieldAlias("consumeBackVip")
    public TipsBean consumeBackVip;

    @FieldAlias("consumeBackActivity")
    public TipsBean consumeBackActivity;

    @FieldAlias("vipLevel")
    public TipsBean vipLevel;
}
