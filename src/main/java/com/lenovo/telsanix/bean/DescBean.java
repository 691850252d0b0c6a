/*
 * Serializable description data: two TipsBean fields shared with the pay beans plus an activities
 * TipsBean, each tagged by FieldAlias.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

/**
 * 描述
 */
public class DescBean implements Serializable {

    public static final long serialVersionUID = 1L;

    @FieldAlias("consumeBackVip")
    public TipsBean consumeBackVip;

    @FieldAlias("consumeBackActivity")
    public TipsBean consumeBackActivity;

    @FieldAlias("activities")
    public TipsBean activities;


}
