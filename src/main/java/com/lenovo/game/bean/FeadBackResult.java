/*
 * Response model mapping "code" and "message", plus a nested "data" object carrying an
 * addiction-prevention message and its numeric type.
 */
package com.lenovo.game.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

public class FeadBackResult implements Serializable {
    @FieldAlias("code")
    public int code;
    @FieldAlias("message")
    public String message;
    @FieldAlias("data")
    public DataBean data;

    public static class DataBean {
        @FieldAlias("preventAddictionMsg")
        public String preventAddictionMsg;
        @FieldAlias("preventAddictionType")
        public int preventAddictionType;
    }
}
