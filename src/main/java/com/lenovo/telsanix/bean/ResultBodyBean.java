/*
 * Serializable payment result body held by PayResultBean: a transID string, an integer balance and
 * a chargeOrderId string, tagged by FieldAlias keys.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

public class ResultBodyBean implements Serializable {

    public static final long serialVersionUID = 1L;

    @FieldAlias("transID")
    public String transID;//订单ID

    @FieldAlias("balance")
    public int balance;//总计

    @FieldAlias("chargeOrderId")
    public String chargeOrderId;
}
