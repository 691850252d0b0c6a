/*
 * Serializable init response: an integer resultCode plus a UserBodyBean body.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

public class InitInfo implements Serializable {

    public static final long serialVersionUID = 1L;

    @FieldAlias("resultCode")
    public int resultCode;

    @FieldAlias("body")
    public UserBodyBean body;
}
