/*
 * Response model for remind data: a code, a message, and under "urs" a list of type/result pairs,
 * each of which reports whether its remind should show.
 */
package com.lenovo.game.bean;

import android.text.TextUtils;

import app.cache.FieldAlias;

import java.io.Serializable;
import java.util.List;

public class FloatRemindResult implements Serializable {
    @FieldAlias("code")
    public int code;
    @FieldAlias("message")
    public String message;
    @FieldAlias("data")
    public DataBean data;


    public static class DataBean {
        @FieldAlias("openAppId")
        public Object openAppId;
        @FieldAlias("urs")
        public List<UrsBean> urs;


        public static class UrsBean {
            @FieldAlias("type")
            public String type;
            @FieldAlias("result")
            public String result;


            /**
             * True only when result is exactly "0"; TextUtils.equals gives false for a null
             * result, so a missing result means no remind.
             */
            public boolean isShowRemind() {
                return TextUtils.equals(result, "0");
            }
        }
    }
}
