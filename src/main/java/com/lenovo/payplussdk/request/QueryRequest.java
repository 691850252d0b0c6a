/*
 * Query builder that adds nonceStr, outOrderId and payOrderId on top of the base parameters and
 * reads the two order ids back. Unlike the extra setters in the payment subclasses, these return
 * QueryRequest, so they chain.
 */
package com.lenovo.payplussdk.request;

import com.lenovo.payplussdk.api.TelsaNixClient;

/**
 * Request
 */
public class QueryRequest extends BaseRequest {

    public QueryRequest(TelsaNixClient client) {
        super(client);
    }

    public QueryRequest nonceStr(String value) {
        params.put("nonceStr", value);
        return this;
    }

    public QueryRequest outOrderId(String value) {
        params.put("outOrderId", value);
        return this;
    }

    public QueryRequest payOrderId(String value) {
        params.put("payOrderId", value);
        return this;
    }

    /**
     * Reads the outOrderId key.
     */
    public String getOrderId() {
        return params.get("outOrderId");
    }

    public String getPayOrderId() {
        return params.get("payOrderId");
    }

}
