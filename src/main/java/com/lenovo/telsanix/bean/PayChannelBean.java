/*
 * Serializable channel settings for a payment message: the ChannelBean fields appId, merchantId,
 * notifyUrl and privateKey plus publicKey, each tagged with a FieldAlias key.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

public class PayChannelBean implements Serializable {

    public static final long serialVersionUID = 1L;
    // 支付报文
    @FieldAlias("appId")
    public String appId;
    @FieldAlias("merchantId")
    public String merchantId;
    @FieldAlias("notifyUrl")
    public String notifyUrl;
    @FieldAlias("privateKey")
    public String privateKey;
    @FieldAlias("publicKey")
    public String publicKey;

}
