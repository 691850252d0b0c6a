/*
 * Describes one voucher with its amounts, dates, full-reduction text and game limits, plus two UI
 * flags that carry no alias key. Identity rests on chargeOrderId alone: equals and hashCode ignore
 * every other field, so toggling selection or details never changes how a voucher matches in lists
 * or hashed sets.
 */
package com.lenovo.telsanix.bean;

import android.text.TextUtils;

import app.cache.FieldAlias;

import java.io.Serializable;
import java.util.List;

/**
 * 代金券
 */
public class VoucherBean implements Serializable {

    public static final long serialVersionUID = 1L;

    @FieldAlias("chargeOrderId")
    public String chargeOrderId;
    @FieldAlias("fullReduct")
    public String fullReduct;
    @FieldAlias("vCurrencyCouponsName")
    public String vCurrencyCouponsName;
    @FieldAlias("limitGame")
    public String limitGame;
    @FieldAlias("startDate")
    public String startDate;
    @FieldAlias("expireDate")
    public String expireDate;
    @FieldAlias("availableAmount")
    public int availableAmount;
    @FieldAlias("amount")
    public int amount;
    @FieldAlias("validDate")
    public int validDate;
    @FieldAlias("fullReductInfo")
    public String fullReductInfo;
    @FieldAlias("fullReductInfo_full")
    public String fullReductInfo_full;
    @FieldAlias("fullReductInfo_reduct")
    public String fullReductInfo_reduct;
    @FieldAlias("activityName")
    public String activityName;
    @FieldAlias("vbIsLimit")
    public boolean vbIsLimit;
    @FieldAlias("vbLimitType")
    public String vbLimitType;
    @FieldAlias("vbLimitDesc")
    public String vbLimitDesc;
    @FieldAlias("vbLimitGame")
    public List<String> vbLimitGame;

    public boolean isSelected;

    public boolean isShowDetails;

    public boolean isFullReduct(){
        // True for any non-empty string; both null and "" give false through TextUtils.isEmpty.
        return !TextUtils.isEmpty(fullReduct);
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance is never equal to a VoucherBean.
        if (VoucherBean.class != obj.getClass())
            return false;
        VoucherBean other = (VoucherBean) obj;
        // Two vouchers whose ids are both null count as equal.
        if (chargeOrderId == null) {
            if (other.chargeOrderId != null)
                return false;
        } else if (!chargeOrderId.equals(other.chargeOrderId))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the id feeds the hash: a null id gives 31 * 1 + 0 = 31, consistent with equals
        // treating all null ids as equal.
        result = prime * result
                + ((chargeOrderId == null) ? 0 : chargeOrderId.hashCode());
        return result;
    }

}
