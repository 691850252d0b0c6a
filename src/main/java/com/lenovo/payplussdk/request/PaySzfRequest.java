/*
 * Payment request that also carries a card number, card password and card type as string
 * parameters; these setters return void and cannot be chained.
 */
package com.lenovo.payplussdk.request;

import com.lenovo.payplussdk.api.TelsaNixClient;

/**
 * Request
 */
public class PaySzfRequest extends PayRequest {

    public PaySzfRequest(TelsaNixClient client) {
        super(client);
    }

    public void cardNumber(String cardNumber) {
        params.put("cardNumber", cardNumber);
    }

    public void cardPassword(String cardPassword) {
        params.put("cardPassword", cardPassword);
    }

    public void cardType(String cardType) {
        params.put("cardType", cardType);
    }
}
