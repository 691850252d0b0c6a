/*
 * One card-combination entry: a combination key, its display name and a list of denomination
 * strings, each aliased under its own field name.
 */
package com.lenovo.payplussdk.bean;

import app.cache.FieldAlias;

import java.util.List;

public class RechargeBean {
    @FieldAlias("cardTypeCombine")
    public String cardTypeCombine;// 卡组合
    @FieldAlias("cardTypeCombineName")
    public String cardTypeCombineName;// 组合名称
    @FieldAlias("denomination")
    public List<String> denomination;// 面额
}
