/*
 * Serializable set of configuration values agreed with the server, each tagged with its snake_case
 * FieldAlias key. Every value is kept as a String, including the query count, the query interval
 * and the denomination arrays, so callers must parse numbers and lists themselves and handle
 * missing or malformed text. The card-type entries (dianka_0, dianka_1, dianka_num) follow the
 * same string convention. serviceInfo is the only field without a descriptive comment.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

/**
 * 跟服务器约定的值
 */
public class ConfigListBean implements Serializable {

    public static final long serialVersionUID = 1L;

    //消费后作是否push
    @FieldAlias("is_push_pay_result")
    public String isPushPayResult;
    //消费后，最多查询次数
    @FieldAlias("query_max_times")
    public String queryMaxTimes;
    //消费后每次查询间隔时间
    @FieldAlias("query_pertime_period")
    public String queryPertimePeriod;
    //正常充值面额
    @FieldAlias("deno_charge_array")
    public String denoChargeArray;
    //银联支付面额
    @FieldAlias("deno_yinlian_array")
    public String denoYinlianArray;
    //神州付点卡购买面额
    @FieldAlias("deno_caike_array")
    public String denoCaikeArray;
    //神州付点卡购买面额文字描述
    @FieldAlias("deno_caike_msg")
    public String denoCaikeMsg;
    //游戏币充值面额
    @FieldAlias("deno_gamecard_array")
    public String denoGamecardArray;
    //神州付通道（联通）
    @FieldAlias("shenzhoufu_pay_unicom")
    public String shenzhoufuPayUnicom;
    //神州付通道（电信）
    @FieldAlias("shenzhoufu_pay_telecom")
    public String shenzhoufuPayTelecom;
    //神州付通道（神州行）
    @FieldAlias("shenzhoufu_pay_szx")
    public String shenzhoufuPaySzx;
    //神州付卡种0
    @FieldAlias("dianka_0")
    public String dianka0;
    //神州付卡种1
    @FieldAlias("dianka_1")
    public String dianka1;
    //神州付卡类种类
    @FieldAlias("dianka_num")
    public String diankaNum;
    //config版本
    @FieldAlias("configVer")
    public String configVer;
    @FieldAlias("service_info")
    public String serviceInfo;

}
