/*
 * Pairs the VIP level snapshots before and after payment with the consume-back registration tips
 * and whether that registration is allowed.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

public class VipLevelUpData implements Serializable {

    public static final long serialVersionUID = 1L;

    @FieldAlias("beforePay")
    public VipLevelUpBean beforePay;

    @FieldAlias("afterPay")
    public VipLevelUpBean afterPay;

    @FieldAlias("consumeBackVipRegister")
    public TipsBean backVipTips;

    /**
     * Defaults to false if never set, while TipsResultBean.afterCanBackVip returns true when this
     * whole object is absent.
     */
    @FieldAlias("canRegisterConsumeBackVip")
    public boolean canBackVip;
}
