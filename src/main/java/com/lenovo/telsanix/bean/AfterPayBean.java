/*
 * Serializable post-payment data with each field tagged by a FieldAlias key; unlike BeforePayBean,
 * vipLevel here is a VipLevelBean.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

/**
 * 支付后数据
 */
public class AfterPayBean implements Serializable {
    public static final long serialVersionUID = 1L;

    @FieldAlias("consumeBackVip")
    public TipsBean consumeBackVip;

    @FieldAlias("consumeBackActivity")
    public TipsBean consumeBackActivity;

    @FieldAlias("vipLevel")
    public VipLevelBean vipLevel;
}
