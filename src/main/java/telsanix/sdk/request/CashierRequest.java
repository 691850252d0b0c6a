/*
 * Serializable parameter builder for a cashier request. The constructor seeds version flags plus
 * the app ID and auth name read from the PaySdk singleton at that moment. setGoodsPrice adds the
 * price, and getParams returns the same map instance rather than a copy.
 */
package telsanix.sdk.request;

import app.cache.ParamMap3;
import app.pay.cashier.PaySdk;

import java.io.Serializable;

public class CashierRequest implements Serializable {
    public ParamMap3 params;

    public CashierRequest setGoodsPrice(String goodsPrice) {
        params.put("goodsPrice", goodsPrice);
        return this;
    }

    public ParamMap3 getParams() {
        return params;
    }

    public CashierRequest() {
        if (params == null) {
            params = new ParamMap3();
        }
        params.put("cashierVer", "1.0");
        params.put("vipVer", "1");
        params.put("isNewSdkFlag","true");
        params.put("appID", PaySdk.INIT.gameAppId);
        params.put("authName", PaySdk.INIT.deviceId);
    }
}
