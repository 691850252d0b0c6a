/*
 * Carries the user's id, type, active flag and balance; UserInitBodyBean holds one under its
 * userInfo key.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

public class UserDataBean implements Serializable{

    public static final long serialVersionUID = 1L;

    @FieldAlias("userID")
    public String userID;
    @FieldAlias("userType")
    public int userType;

    @FieldAlias("isActive")
    public int isActive;

    @FieldAlias("balance")
    public int balance;
}
