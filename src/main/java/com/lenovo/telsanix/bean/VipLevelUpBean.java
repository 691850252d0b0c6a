/*
 * Describes one VIP level snapshot: level value and name, two voucher amounts as doubles and a
 * welfare count; VipLevelUpData keeps one from before payment and one from after.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

public class VipLevelUpBean implements Serializable {

    public static final long serialVersionUID = 1L;

    @FieldAlias("vipLevel")
    public UserVipLevelBean userVipLevel;

    @FieldAlias("vipLevelName")
    public String vipLevelName;

    @FieldAlias("upgradeVoucherAmount")
    public double upgradeVoucherAmount;

    @FieldAlias("monthlyVoucherAmount")
    public double monthlyVoucherAmount;

    @FieldAlias("vipWelfareCount")
    public int vipWelfareCount;
}
