/*
 * Serializable order-query body: integer orderStatus plus the charge, cashBack and balance
 * amounts, each tagged by a FieldAlias key of the same name.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

public class QueryBodyBean implements Serializable {

    public static final long serialVersionUID = 1L;

    @FieldAlias("orderStatus")
    public int orderStatus;//订单状态

    @FieldAlias("charge")
    public int charge;//乐豆余额

    @FieldAlias("cashBack")
    public int cashBack;//返现余额

    @FieldAlias("balance")
    public int balance;//总计
}
