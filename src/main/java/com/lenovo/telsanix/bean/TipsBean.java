/*
 * Serializable tip block: a type code string plus an ArrayList of rule strings, each tagged by
 * FieldAlias; AV is a public String constant.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;
import java.util.ArrayList;

public class TipsBean implements Serializable {

    public static final long serialVersionUID = 1L;

    public static final String AV = "AV";

    @FieldAlias("code")
    public String code;//活动类型码

    @FieldAlias("tips")
    public ArrayList<String> tips;//规则
}
