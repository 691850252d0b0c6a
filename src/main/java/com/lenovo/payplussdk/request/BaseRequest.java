/*
 * Base for every request builder: owns the parameter map, seeded from the client's parameters and
 * then given version 1.0 and signType RSA2.
 */
package com.lenovo.payplussdk.request;

import com.lenovo.payplussdk.api.TelsaNixClient;
import app.cache.ParamMap3;

/**
 * 基Request
 */
@SuppressWarnings("ALL")
public class BaseRequest {
    public ParamMap3 params;

    public BaseRequest(TelsaNixClient client) {

        if (null == params)
            params = new ParamMap3();

        // A null client or a null client map just leaves those parameters out.
        if (client != null && client.getClentParams() != null) {
            params.putAll(client.getClentParams());
        }

        // Put after the client values are merged, so these two entries are written last.
        params.put("version", "1.0");
        params.put("signType", "RSA2");
    }

    /**
     * Returns the live map, not a copy; changes made through it alter the request.
     */
    public ParamMap3 getParams() {
        return params;
    }
}
