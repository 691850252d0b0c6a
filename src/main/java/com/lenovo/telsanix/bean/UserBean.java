/*
 * Carries one user's account state: balances, prices and costs as integers, flags as integer
 * codes, and verification and guidance text as strings.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

public class UserBean implements Serializable{

    public static final long serialVersionUID = 1L;

    @FieldAlias("userType")
    public int userType;

    @FieldAlias("vip")
    public int vip;

    @FieldAlias("balance")
    public int balance;

    @FieldAlias("rechargeCode")
    public int rechargeCode;

    @FieldAlias("finalPrice")
    public int finalPrice;
    @FieldAlias("isActive")
    public int isActive;

    @FieldAlias("cashBalance")
    public int cashBalance;

    @FieldAlias("couponCost")
    public int couponCost;
    /**
     * Unlike the integer flags this is a String, the same type as UserAuthBean.VERIFIED.
     */
    @FieldAlias("isVerified")
    public String isVerified;

    @FieldAlias("guiding")
    public String guiding;

    @FieldAlias("showRealAuth")
    public int showRealAuth;

    @FieldAlias("showNameId")
    public int showNameId;

    @FieldAlias("realNameTip")
    public String realNameTip;

    @FieldAlias("cashCost")
    public int cashCost;

    @FieldAlias("userID")
    public String userID;

    @FieldAlias("overLimit")
    public int overLimit;

    @FieldAlias("overSixteen")
    public int overSixteen;

    /**
     * Only the exact value 1 counts; 0, 2 or any other value gives false.
     */
    public boolean isOverLimit(){
        return overLimit == 1;
    }
}
