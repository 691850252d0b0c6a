package com.lenovo.payplussdk.bean;

import com.lenovo.payplussdk.util.JsonKey;

import java.util.List;

/**
 * One card-type combination, with its face values held as strings.
 */
public class RechargeBean {
    @JsonKey(value = "cardTypeCombine")
    public String cardTypeCombine;// 卡组合
    @JsonKey(value = "cardTypeCombineName")
    public String cardTypeCombineName;// 组合名称
    @JsonKey(value = "denomination")
    public List<String> denomination;// 面额
}
