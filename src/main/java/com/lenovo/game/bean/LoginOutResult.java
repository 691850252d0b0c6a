/*
 * Response model for a login-state check: code and message, plus data with a session id, an enable
 * flag, a pi string, and a login-limit type with its duration and message. Both the outer class
 * and DataBean implement Serializable.
 */
package com.lenovo.game.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

public class LoginOutResult implements Serializable {
    public static class DataBean implements Serializable {
        @FieldAlias("sessionId")
        public long sessionId;
        @FieldAlias("enable")
        public boolean enable;
        @FieldAlias("pi")
        public String pi;
        @FieldAlias("loginLimitType")
        public int loginLimitType;
        @FieldAlias("duration")
        public int duration;
        @FieldAlias("loginlimitMsg")
        public String loginlimitMsg;
    }

    @FieldAlias("code")
    public int code;
    @FieldAlias("message")
    public String message;
    @FieldAlias("data")
    public DataBean data;
}
