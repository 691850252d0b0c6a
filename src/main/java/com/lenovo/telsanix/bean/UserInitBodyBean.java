/*
 * Holds the app id, name, payment tip, app config version, default pay type, basic user data and
 * the available vouchers.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;
import java.util.List;

public class UserInitBodyBean implements Serializable {

    public static final long serialVersionUID = 1L;

    @FieldAlias("appId")
    public String appId;
    @FieldAlias("appName")
    public String appName;

    @FieldAlias("paymentTip")
    public String paymentTip;

    @FieldAlias("appConfigVer")
    public String appConfigVer; //应用配置版本

    //默认使用渠道类型
    @FieldAlias("userDefaultPayType")
    public int userDefaultPayType;

    @FieldAlias("userInfo")
    public UserDataBean userInfo;

    /**
     * VoucherBean equality uses chargeOrderId alone, so list lookups such as contains match
     * vouchers by that id.
     */
    @FieldAlias("voucher")
    public List<VoucherBean> voucher;
}
