/*
 * Pairs an integer result code with the init body read under the body key.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

public class UserInitBean {
    @FieldAlias("resultCode")
    public int resultCode;

    @FieldAlias("body")
    public UserInitBodyBean body;
}
