/*
 * Serializable channel credentials and notify address, each tagged with a matching FieldAlias key;
 * PayChannelBean has the same fields plus publicKey.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

public class ChannelBean implements Serializable {

    public static final long serialVersionUID = 1L;
    @FieldAlias("appId")
    public String appId;
    @FieldAlias("merchantId")
    public String merchantId;
    @FieldAlias("notifyUrl")
    public String notifyUrl;
    @FieldAlias("privateKey")
    public String privateKey;
}
