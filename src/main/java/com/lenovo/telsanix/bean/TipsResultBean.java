/*
 * Wraps a response with an integer code, a message and a TipsDataBean, and turns the nested tip
 * sections into display strings and values. Every accessor walks the chain from data downward,
 * checking each link for null, and falls back to an empty string, zero, true or null rather than
 * throwing, so callers can use it before data arrives. The des methods join whole tip lists, the
 * before and after methods mostly take the first tip, and the two cancel methods delegate to
 * TipsDataBean.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

public class TipsResultBean implements Serializable{

    @FieldAlias("message")
    public String message;
    @FieldAlias("code")
    public int code;
    @FieldAlias("data")
    public TipsDataBean data;

    public TipsDataBean getData() {
        return data;
    }

    /**
     * Appends every tip followed by a newline, so tips a and b give "a\nb\n" with a trailing
     * newline; a missing link anywhere in the chain yields the empty string.
     */
    public String desActivities(){
        StringBuffer str = new StringBuffer();
        if(data != null && data.getDesc() != null && data.getDesc().activities != null && data.getDesc().activities.tips != null){
            for(String t : data.getDesc().activities.tips){
                str.append(t).append("\n");
            }
        }
        return str.toString();
    }
    public String desConsumeBackVip(){
        StringBuffer str = new StringBuffer();
        if(data != null && data.getDesc() != null && data.getDesc().consumeBackVip != null
                && data.getDesc().consumeBackVip.tips != null){
            for(String t : data.getDesc().consumeBackVip.tips){
                str.append(t).append("\n");
            }
        }
        return str.toString();
    }
    public String desConsumeBackAc(){
        StringBuffer str = new StringBuffer();
        if(data != null && data.getDesc() != null && data.getDesc().consumeBackActivity != null
                && data.getDesc().consumeBackActivity.tips != null){
            for(String t : data.getDesc().consumeBackActivity.tips){
                str.append(t).append("\n");
            }
        }
        return str.toString();
    }
    public String cancelTip(){
        if(data != null){
            return data.cancelTip();
        }
        return "";
    }

    public int cancelTipFlag(){
        if(data != null){
            return data.cancelTipFlag();
        }
        return 0;
    }

    /**
     * True only when both data and its beforePay section exist; the before methods call it first
     * so their later data.beforePay reads cannot hit null.
     */
    public boolean hasBefore(){
        if( data != null && data.beforePay != null){
            return true;
        }
        return false;
    }
    public String beforeConsumeBackVip(){
        if(hasBefore() && data.beforePay.consumeBackVip != null &&
                data.beforePay.consumeBackVip.tips != null && data.beforePay.consumeBackVip.tips.size() > 0){
            return data.beforePay.consumeBackVip.tips.get(0);
        }
        return "";
    }
    public String beforeConsumeBackAc(){
        // Concatenates the first and second tips with no separator: tips x, y, z give "xy", a
        // single tip x gives "x", and any missing link gives "".
        String tip = hasBefore() && data.beforePay.consumeBackActivity != null && data.beforePay.consumeBackActivity.tips != null &&
                (data.beforePay.consumeBackActivity.tips.size() > 0) ? data.beforePay.consumeBackActivity.tips.get(0):"";
        String tip2 = hasBefore() && data.beforePay.consumeBackActivity != null && data.beforePay.consumeBackActivity.tips != null &&
                (data.beforePay.consumeBackActivity.tips.size() > 1) ? data.beforePay.consumeBackActivity.tips.get(1):"";
        return tip + tip2;
    }

    public String beforeVipLevelTip(){
        if( hasBefore() && data.beforePay.vipLevel != null &&
                data.beforePay.vipLevel.tips != null && data.beforePay.vipLevel.tips.size() > 0){
            return data.beforePay.vipLevel.tips.get(0);
        }
        return "";
    }

    public String afterConsumeBackVip(){
        if(data != null && data.afterPay != null && data.afterPay.consumeBackVip != null && data.afterPay.consumeBackVip.tips != null){
            if(data.afterPay.consumeBackVip.tips.size() > 0){
                return data.afterPay.consumeBackVip.tips.get(0);
            }
        }
        return "";
    }
    public String afterConsumeBackAc(){
        if(data != null && data.afterPay != null && data.afterPay.consumeBackActivity != null
                && data.afterPay.consumeBackActivity.tips != null){
            if(data.afterPay.consumeBackActivity.tips.size() > 0){
                return data.afterPay.consumeBackActivity.tips.get(0);
            }
        }
        return "";
    }

    /**
     * Returns 0 when any link is missing, which callers cannot tell apart from a real zero
     * increase.
     */
    public double afterVipExpInc(){
        if(data != null && data.afterPay != null && data.afterPay.vipLevel != null){
            return data.afterPay.vipLevel.vipExpInc;
        }
        return 0;
    }
    public String afterVipExpIncTip(){

        // The tips here is a TipsBean, so its own tips list is read one level deeper than in the
        // other accessors.
        if(data != null && data.afterPay != null && data.afterPay.vipLevel != null && data.afterPay.vipLevel.tips != null && data.afterPay.vipLevel.tips.tips != null) {
            if (data.afterPay.vipLevel.tips.tips.size() > 0) {
                return data.afterPay.vipLevel.tips.tips.get(0);
            }
        }
        return "";
    }
    /**
     * Defaults to true when there is no level-up data; only a present VipLevelUpData can return
     * false, through its canBackVip value.
     */
    public boolean afterCanBackVip(){

        if(data != null && data.afterPay != null && data.afterPay.vipLevel != null && data.afterPay.vipLevel.levelUpData != null){
            return data.afterPay.vipLevel.levelUpData.canBackVip;
        }
        return true;
    }

    public String afterCanBackVipTip(){
        if(data != null && data.afterPay != null && data.afterPay.vipLevel != null
                && data.afterPay.vipLevel.levelUpData != null && data.afterPay.vipLevel.levelUpData.backVipTips != null
                && data.afterPay.vipLevel.levelUpData.backVipTips.tips != null && data.afterPay.vipLevel.levelUpData.backVipTips.tips.size() > 0){
            return data.afterPay.vipLevel.levelUpData.backVipTips.tips.get(0);
        }
        return "";
    }

    /**
     * Returns null rather than an empty bean when any link is missing, so callers must check the
     * result.
     */
    public VipLevelUpBean afterPayVipLevel(){

        if(data != null && data.afterPay != null && data.afterPay.vipLevel != null && data.afterPay.vipLevel.levelUpData != null
                &&  data.afterPay.vipLevel.levelUpData.afterPay != null){
            return data.afterPay.vipLevel.levelUpData.afterPay;
        }
        return null;
    }
    /**
     * Reads the before-payment snapshot from the after-payment level-up data, not from
     * data.beforePay; the same non-null levelUpData also makes cancelTipFlag return 3 when the
     * code is neither FB nor AV.
     */
    public VipLevelUpBean beforePayVipLevel(){
        if(data != null && data.afterPay != null && data.afterPay.vipLevel != null && data.afterPay.vipLevel.levelUpData != null
                &&  data.afterPay.vipLevel.levelUpData.beforePay != null){
            return data.afterPay.vipLevel.levelUpData.beforePay;
        }
        return null;
    }
}
