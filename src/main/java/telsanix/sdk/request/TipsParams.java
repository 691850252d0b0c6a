/*
 * Serializable builder for charge-order tip parameters. Each chainable setter writes one string
 * entry into params. getParams logs the entry count and every key these setters use at debug
 * level, then returns the same map rather than a copy.
 */
package telsanix.sdk.request;

import android.util.Log;

import app.cache.ParamMap3;

import java.io.Serializable;

public class TipsParams implements Serializable {
    public ParamMap3 params;

    public TipsParams setOpenAppId(String openAppId) {
        params.put("openAppId", openAppId);
        return this;
    }

    public TipsParams setChargeOrderId(String chargeOrderId) {
        params.put("chargeOrderId", chargeOrderId);
        return this;
    }

    public TipsParams setAmountCharge(String amountCharge) {
        params.put("amountCharge", amountCharge);
        return this;
    }

    public TipsParams setAmountPay(String amount) {
        params.put("amountPay", amount);
        return this;
    }

    public TipsParams setAmountVb(String amountVb) {
        params.put("amountVb", amountVb);
        return this;
    }

    public TipsParams setAmountVoucher(String amountVoucher) {
        params.put("amountVoucher", amountVoucher);
        return this;
    }

    /**
     * Stored as the text "true" or "false" under chargeOrderFullReduct.
     */
    public TipsParams setFullReduct(boolean fullReduct) {
        params.put("chargeOrderFullReduct", fullReduct ? "true" : "false");
        return this;
    }

    /**
     * The stored key, suggestedChargeOrderAmount, differs from the setter name, and
     * setSuggestedOrderId likewise writes suggestedChargeOrderId.
     */
    public TipsParams setSuggestedAmount(String amount) {
        params.put("suggestedChargeOrderAmount", amount);
        return this;
    }

    public TipsParams setSuggestedOrderId(String chargeOrderId) {
        params.put("suggestedChargeOrderId", chargeOrderId);
        return this;
    }

    public ParamMap3 getParams() {
        // These calls only read and log, so the returned map is unchanged.
        Log.d("TipsRequest", " getParams " + params.size());
        Log.d("TipsRequest", "openAppId getParams " + params.get("openAppId"));
        Log.d("TipsRequest", "amountCharge getParams " + params.get("amountCharge"));
        Log.d("TipsRequest", "amountPay getParams " + params.get("amountPay"));
        Log.d("TipsRequest", "amountVb getParams " + params.get("amountVb"));
        Log.d("TipsRequest", "chargeOrderId getParams " + params.get("chargeOrderId"));
        Log.d("TipsRequest", "suggestedChargeOrderAmount getParams " + params.get("suggestedChargeOrderAmount"));
        Log.d("TipsRequest", "amountVoucher getParams " + params.get("amountVoucher"));
        Log.d("TipsRequest", "suggestedChargeOrderId getParams " + params.get("suggestedChargeOrderId"));
        Log.d("TipsRequest", "chargeOrderFullReduct getParams " + params.get("chargeOrderFullReduct"));

        return params;
    }

    public TipsParams() {
        // There is no field initializer, so params is null here and each new instance gets its own
        // empty map for the setters.
        if (params == null) {
            params = new ParamMap3();
        }
    }

}
