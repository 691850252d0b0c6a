/*
 * Serializable goods entry: integer price and feeType with string ID, name and tip fields, each
 * tagged by a FieldAlias key of the same name.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

/**
 * 商品列表Bean
 */
public class GoodsListBean implements Serializable {

    public static final long serialVersionUID = 1L;

    @FieldAlias("price")
    public int price;

    @FieldAlias("feeID")
    public String feeID;

    @FieldAlias("feeName")
    public String feeName;

    @FieldAlias("feeTip")
    public String feeTip;

    @FieldAlias("feeType")
    public int feeType;

}
