/*
 * Pairs an integer result code with the user record read under the body key.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

public class UserAuthBean {
    public static final String VERIFIED = "1";
    @FieldAlias("resultCode")
    public int resultCode;
    @FieldAlias("body")
    public UserBean userBean;
}
