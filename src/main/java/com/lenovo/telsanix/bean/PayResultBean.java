/*
 * Serializable payment result: integer resultCode, a ResultBodyBean body, and errorMsg and
 * errorUrl strings, each tagged by a FieldAlias key.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

public class PayResultBean implements Serializable {

    public static final long serialVersionUID = 1L;

    @FieldAlias("resultCode")
    public int resultCode;

    @FieldAlias("body")
    public ResultBodyBean body;

    @FieldAlias("errorMsg")
    public String errorMsg;

    @FieldAlias("errorUrl")
    public String errorUrl;

}
