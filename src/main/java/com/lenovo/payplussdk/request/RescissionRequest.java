/*
 * Builder for a contract termination request: chained setters store nonceStr, outOrderId,
 * contractOrder and a remark, and overloaded no-argument methods read the stored values back.
 */
package com.lenovo.payplussdk.request;

import com.lenovo.payplussdk.api.TelsaNixClient;

/**
 * Request
 */
public class RescissionRequest extends BaseRequest {

    public RescissionRequest(TelsaNixClient client) {
        super(client);
    }


    public RescissionRequest nonceStr(String value) {
        params.put("nonceStr", value);
        return this;
    }

    public RescissionRequest outOrderId(String value) {
        params.put("outOrderId", value);
        return this;
    }

    public RescissionRequest contractOrder(String value) {
        params.put("contractOrder", value);
        return this;
    }

    public RescissionRequest rescission(String value) { // contractTerminationRemark    解约原因
        params.put("contractTerminationRemark", value);
        return this;
    }

    public String getOrderId() {
        return params.get("outOrderId");
    }

    /**
     * Shares its name with the setter but takes no argument and returns the stored contractOrder.
     */
    public String contractOrder() {
        return params.get("contractOrder");
    }

    /**
     * Reads the value that rescission(String) wrote under contractTerminationRemark.
     */
    public String rescission() {
        return params.get("contractTerminationRemark");
    }
}
