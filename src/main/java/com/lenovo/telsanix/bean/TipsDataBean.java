/*
 * Holds the before-payment, after-payment, cancel and description tip sections, and reduces the
 * cancel section to one tip string and an integer flag. The flag comes from matching the cancel
 * code against the prefix constants in a fixed order, with the after-payment VIP level-up data
 * checked partway through, so two sections together decide it. TipsResultBean forwards to both
 * cancel methods.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

public class TipsDataBean implements Serializable {

    public static final long serialVersionUID = 1L;

    public static final String CANCEL_TIP_FB = "FB:";
    public static final String CANCEL_TIP_AV = "AV:";
    public static final String CANCEL_TIP_CBV = "CBV:";
    /**
     * This value also starts with the plain CBV prefix, so it must be tested before that prefix or
     * every such code would fall into the general CBV case.
     */
    public static final String CANCEL_TIP_CBV_UR = "CBV:UR";
    public static final String CANCEL_TIP_CBA = "CBA:";

    public final static int CANCEL_TIP_FB_FLAG = 1;
    public final static int CANCEL_TIP_AV_FLAG = 2;
    public final static int CANCEL_TIP_CBV_VIP_LEVEL = 3;
    public final static int CANCEL_TIP_CBV_UR_FLAG = 4;
    public final static int CANCEL_TIP_CBV_FLAG = 5;
    public final static int CANCEL_TIP_CBA_FLAG = 6;

    @FieldAlias("beforePay")
    public BeforePayBean beforePay;
    @FieldAlias("afterPay")
    public AfterPayBean afterPay;
    @FieldAlias("cancelPay")
    public TipsBean cancelPay;
    @FieldAlias("desc")
    public DescBean desc;

    public BeforePayBean getBeforePay() {
        return beforePay;
    }

    public AfterPayBean getAfterPay() {
        return afterPay;
    }

    public TipsBean getCancelPay() {
        return cancelPay;
    }

    public DescBean getDesc() {
        return desc;
    }

    public String cancelTip(){
        if(cancelPay != null && cancelPay.tips != null && cancelPay.tips.size() > 0){
            // Only the first tip is used; an absent section, a null list or an empty list all give
            // the empty string.
            return cancelPay.tips.get(0);
        }
        return "";
    }
    /**
     * The code is checked only when at least one tip exists; no code, no match or no tips gives 0.
     */
    public int cancelTipFlag(){

        if(cancelPay != null && cancelPay.code != null && cancelPay.tips != null && cancelPay.tips.size() > 0){
            if(cancelPay.code.startsWith(CANCEL_TIP_FB)){
                return CANCEL_TIP_FB_FLAG;
            }else if(cancelPay.code.startsWith(CANCEL_TIP_AV)){
                return CANCEL_TIP_AV_FLAG;
            }else if(afterPay != null && afterPay.vipLevel != null && afterPay.vipLevel.levelUpData != null){
                return CANCEL_TIP_CBV_VIP_LEVEL;
            }else if(cancelPay.code.startsWith(CANCEL_TIP_CBV_UR)){
                return CANCEL_TIP_CBV_UR_FLAG;
            }else if(cancelPay.code.startsWith(CANCEL_TIP_CBV) && !cancelPay.code.startsWith(CANCEL_TIP_CBV_UR)){
                return CANCEL_TIP_CBV_FLAG;
            }else if(cancelPay.code.startsWith(CANCEL_TIP_CBA)){
                return CANCEL_TIP_CBA_FLAG;
            }
        }
        return 0;
    }

}
