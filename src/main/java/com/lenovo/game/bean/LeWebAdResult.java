/*
 * Response model for web ads: a top-level code, message and times count, and a "body" list of ad
 * entries.
 */
package com.lenovo.game.bean;

import app.cache.FieldAlias;

import java.util.List;

public class LeWebAdResult {
    @FieldAlias("code")
    public int code;
    @FieldAlias("message")
    public String message;
    @FieldAlias("times")
    public int times;
    @FieldAlias("body")
    public List<BodyBean> body;

    /**
     * Describes one ad with its title, page and image addresses, button settings, identifiers,
     * inline html and a begin/end time window. Every field but isClicked carries a FieldAlias key,
     * and isClicked starts false.
     */
    public static class BodyBean {
        @FieldAlias("version")
        public int version;
        @FieldAlias("app")
        public String app;
        @FieldAlias("title")
        public String title;
        @FieldAlias("weburl")
        public String weburl;
        @FieldAlias("adwordid")
        public String adwordid;
        @FieldAlias("adwordtype")
        public String adwordtype;
        @FieldAlias("appAdwordId")
        public String appAdwordId;
        @FieldAlias("imgurl")
        public String imgurl;
        @FieldAlias("showButton")
        public int showButton;
        @FieldAlias("buttonName")
        public String buttonName;
        @FieldAlias("loginadType")
        public int loginadType;
        @FieldAlias("vbActivityId")
        public String vbActivityId;
        @FieldAlias("html")
        public String html;
        @FieldAlias("beginTime")
        public long beginTime;
        @FieldAlias("endTime")
        public long endTime;


        //是否领取过记录
        public boolean isClicked;

    }


}
