/*
 * A charge order held as string parameters in a ParamMap3, with getters and chainable setters over
 * fixed keys. OrderParser creates one from raw order fields. fillDefaults then adds device,
 * channel and app details and recomputes fee and amount from the PaySdk goods catalogue.
 * setProductCode and setResultBody each save the whole order under the single key "orderRequest",
 * so every save overwrites the previous one.
 */
package telsanix.sdk.request;

import android.content.Context;
import android.text.TextUtils;

import app.cache.ParamMap3;
import app.cache.SharedPrefsCache;
import app.pay.cashier.PaySdk;

import com.lenovo.telsanix.bean.GoodsListBean;
import com.lenovo.telsanix.bean.ResultBodyBean;
import com.lenovo.telsanix.uitils.ToolUtils;
import com.lenovo.payplussdk.api.ProductCode;

import app.device.DeviceInfo2;

import java.io.Serializable;

public class ChargeOrder implements Serializable {
    public ParamMap3 params;
    /**
     * Changed by setChecked without saving, unlike productCode and resultBody.
     */
    public boolean checked;
    public String productCode;
    public ResultBodyBean resultBody;
    /**
     * Set by fillDefaults: it becomes true when feeID matches a catalogue entry, then false again
     * if the final fee is zero or negative.
     */
    public boolean productFound;

    public ChargeOrder() {
        if (params == null) {
            params = new ParamMap3();
        }
    }

    public String getOrderDesc() {
        return params.get("orderDesc");
    }

    public String getChargeAmount() {
        return params.get("chargeAmount");
    }

    public String getFee() {
        return params.get("fee");
    }

    public String getFeeId() {
        return params.get("feeID");
    }

    public String getAmount() {
        return params.get("amount");
    }

    public String getCpOrderId() {
        return params.get("cpOrderID");
    }

    public String getQuantity() {
        return params.get("quantity");
    }

    public ParamMap3 getParams() {
        return params;
    }

    public void setChecked(Context context, boolean isChecked) {
        this.checked = isChecked;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Saves the whole order, params included, right after the change.
     */
    public void setProductCode(Context context, String productCode) {
        this.productCode = productCode;
        saveOrder(context);
    }

    public String getProductCode() {
        return productCode;
    }

    /**
     * Call this once, after feeID, fee and quantity hold integer strings, because both fee and
     * quantity go through Integer.parseInt. Each call appends the channel to cpOrderID again and
     * overwrites fee, orderDesc and amount.
     */
    public ChargeOrder fillDefaults() {

        params.put("imei", DeviceInfo2.getImei());
        params.put("imsi", DeviceInfo2.getDeviceId());
        // When getDeviceId is empty, imsi falls back to the IMEI.
        if (TextUtils.isEmpty(DeviceInfo2.getDeviceId())) {
            params.put("imsi", DeviceInfo2.getImei());
        }
        String cpOrder = getCpOrderId();
        // Tag the CP order id with the channel
        if (!TextUtils.isEmpty(PaySdk.INIT.channel)) {
            // Example: cpOrderID "A1" with channel "ch" becomes "A1@@ch". With an empty channel it
            // is left unchanged.
            setCpOrderId(cpOrder + "@@" + PaySdk.INIT.channel);
        }
        params.put("channel", PaySdk.INIT.channel);
        params.put("appID", PaySdk.INIT.gameAppId);
        params.put("authName", PaySdk.INIT.deviceId);
        params.put("osType", "2");
        params.put("macId", DeviceInfo2.getMacAddress());
        params.put("terminalID", ToolUtils.getTerminalId(PaySdk.INIT.application, DeviceInfo2.getImei()));
        params.put("rsaVer", "1.0");
        params.put("cashierVer", "1.0");

        String feeId = getFeeId();
        // Looks up the goods catalogue by feeID. A null result keeps the fee and orderDesc as they
        // were supplied.
        GoodsListBean goodsInfo = PaySdk.INIT.getGoods(feeId);
        int quantity = Integer.parseInt(getQuantity());
        if (goodsInfo != null) {
            productFound = true;
            // Fee type 1 bills a single unit regardless of quantity
            if (goodsInfo.feeType != 1) {
                // Other fee types use the catalogue price as the unit fee, replacing the fee taken
                // from the order.
                setFee(goodsInfo.price + "");
            } else {
                quantity = 1;
            }
            setOrderDesc(goodsInfo.feeName);
        }

        int price = Integer.parseInt(getFee());
        // A non-positive fee marks the product as not found, even if the catalogue matched.
        if (price <= 0) {
            productFound = false;
        }
        // Example: a catalogue price of 600 with quantity 3 gives amount 1800. With fee type 1 and
        // an order fee of 600, it gives 600.
        int amount = quantity * price;
        setAmount(amount + "");
        return this;
    }

    public boolean isScanCode() {
        return TextUtils.equals(productCode, ProductCode.WX_SC.getType()) || TextUtils.equals(productCode, ProductCode.ALI_SC.getType());
    }

    public boolean isMobileScan() {
        return TextUtils.equals(productCode, ProductCode.WX_MB.getType()) || TextUtils.equals(productCode, ProductCode.ALI_MB.getType());
    }

    public boolean isProductFound() {
        return productFound;
    }

    public boolean isSzf() {
        return TextUtils.equals(productCode, ProductCode.SZF.getType());
    }

    public ChargeOrder setOrderDesc(String orderDesc) {
        params.put("orderDesc", orderDesc);
        return this;
    }

    public ChargeOrder setFeeId(String feeId) {
        params.put("feeID", feeId);
        return this;
    }

    public ChargeOrder setChargeAmount(String amount) {
        params.put("chargeAmount", amount);
        return this;
    }

    public ChargeOrder setPayType(String payType) {
        params.put("payType", payType);
        return this;
    }

    public ChargeOrder setFee(String feePrice) {
        params.put("fee", feePrice);
        return this;
    }

    public ChargeOrder setAmount(String amount) {
        params.put("amount", amount);
        return this;
    }

    public ChargeOrder setChargeOrderId(String chargeOrderId) {
        params.put("chargeOrderId", chargeOrderId);
        return this;
    }

    public ChargeOrder setCpPrivate(String cpPrivate) {
        params.put("cpPrivate", cpPrivate);
        return this;
    }

    public ChargeOrder setCpOrderId(String cpOutOrderId) {
        params.put("cpOrderID", cpOutOrderId);
        return this;
    }

    public ChargeOrder setQuantity(String quantity) {
        params.put("quantity", quantity);
        return this;
    }

    /**
     * Stores this object in SharedPrefsCache under the fixed key, replacing any order saved
     * before.
     */
    public void saveOrder(Context context) {
        SharedPrefsCache.getInstance(context).putObject("orderRequest", this);
    }

    /**
     * Returns whatever order was last saved under the key, independent of this instance's own
     * fields. The cast expects a ChargeOrder to be stored there.
     */
    public ChargeOrder loadOrder(Context context) {

        return (ChargeOrder) SharedPrefsCache.getInstance(context).getObject("orderRequest");
    }

    public void setResultBody(Context context, ResultBodyBean resultBody) {
        this.resultBody = resultBody;
        saveOrder(context);
    }

    public ResultBodyBean getResultBody() {
        return resultBody;
    }
}
