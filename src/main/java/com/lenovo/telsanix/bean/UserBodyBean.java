/*
 * Groups app name, payment tip, config versions, the current channel, config data, two pay-type
 * lists and the goods list into one serializable record; each field's alias key matches its name.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;
import java.util.List;

public class UserBodyBean implements Serializable {

    public static final long serialVersionUID = 1L;

    @FieldAlias("appName")
    public String appName;

    @FieldAlias("paymentTip")
    public String paymentTip;

    @FieldAlias("configVer")
    public String configVer; //配置版本

    @FieldAlias("appConfigVer")
    public String appConfigVer; //应用配置版本

    @FieldAlias("channel")
    public ChannelBean channel;

    @FieldAlias("configList")
    public ConfigListBean configList;

    @FieldAlias("channelList")
    public List<PayTypeBean> channelList;  //充值渠道列表

    /**
     * Kept as a separate list beside channelList, with the same element type.
     */
    @FieldAlias("channelListOther")
    public List<PayTypeBean> channelListOther;

    @FieldAlias("goodsList")
    public List<GoodsListBean> goodsList; //商品列表
}
