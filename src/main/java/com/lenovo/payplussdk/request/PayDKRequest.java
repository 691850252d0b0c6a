/*
 * Payment request with extra deduction-plan entries: plan id, contract URL, first deduction date,
 * period and fee, each stored as a string parameter.
 */
package com.lenovo.payplussdk.request;

import com.lenovo.payplussdk.api.TelsaNixClient;

/**
 * Request
 */
public class PayDKRequest extends PayRequest {

    public PayDKRequest(TelsaNixClient client) {
        super(client);
    }

    /**
     * Unlike PayRequest's setters, these return void, so they cannot be chained.
     */
    public void planId(String planId) {
        params.put("planId", planId);
    }

    public void contractUrl(String contractUrl) {
        params.put("contractUrl", contractUrl);
    }

    public void firstDeductionDate(String firstDeductionDate) {
        params.put("firstDeductionDate", firstDeductionDate);
    }

    public void deductionPeriod(String deductionPeriod) {
        params.put("deductionPeriod", deductionPeriod);
    }

    public void deductionFee(String deductionFee) {
        params.put("deductionFee", deductionFee);
    }

}
