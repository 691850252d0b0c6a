/*
 * Real-name verification result: code, message, and data holding a biz id, certification status,
 * pi, minors flag and a verify config with one status for login and one for pay. The three
 * VERIFY_STATUS constants are the values those two statuses are compared against. isNeedVerify and
 * isForceVerify use the verifyType argument to pick which status applies.
 */
package com.lenovo.game.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

/**
 * 实名认证结果
 */
public class RegistAuthResult implements Serializable {

    public static final int VERIFY_STATUS_CLOSE = 1; // 实名制开关关闭
    public static final int VERIFY_STATUS_CAN_SKIP = 2; // 实名制可跳过
    public static final int VERIFY_STATUS_FORCE = 3; // 强制实名制

    /**
     * 返回码
     */
    @FieldAlias("code")
    public int code;
    /**
     * 返回信息
     */
    @FieldAlias("message")
    public String message;
    @FieldAlias("data")
    public DataBean data;

    public static class DataBean implements Serializable {
        @FieldAlias("bizId")
        public String bizId;
        @FieldAlias("verifyConfigStatus")
        public VerifyConfigStatusBean verifyConfigStatus;
        @FieldAlias("certificationStatus")
        public int certificationStatus;
        @FieldAlias("args")
        public int args;
        @FieldAlias("pi")
        public String pi;
        @FieldAlias("minors")
        public boolean minors;


        /**
         * verifyType 1 and 3 read loginForceStatus and 2 reads payForceStatus. Any other
         * verifyType reads neither, so both methods then return true. An unset status of 0 is
         * neither CLOSE nor FORCE, so it means "verify, but not forced".
         */
        public static class VerifyConfigStatusBean implements Serializable {
            @FieldAlias("loginForceStatus")
            public int loginForceStatus;
            @FieldAlias("payForceStatus")
            public int payForceStatus;

            //是否需要实名验证
            public boolean isNeedVerify(int verifyType) {
                // Starts true, so only an explicit CLOSE (1) for the matching action turns
                // verification off. For example, verifyType 2 with payForceStatus 2 (can skip)
                // still returns true, and verifyType 5 returns true whatever the statuses are.
                boolean needVerify = true;
                if (verifyType == 3 || verifyType == 1) {
                    if (loginForceStatus == RegistAuthResult.VERIFY_STATUS_CLOSE) {
                        needVerify = false;
                    }
                } else if (verifyType == 2) {
                    if (payForceStatus == RegistAuthResult.VERIFY_STATUS_CLOSE) {
                        needVerify = false;
                    }
                }
                return needVerify;
            }

            //是否强制实名验证
            public boolean isForceVerify(int verifyType) {
                // Starts true and is cleared unless the matching status equals FORCE (3). For
                // example, verifyType 1 with loginForceStatus 2 returns false, while verifyType 0
                // returns true without reading either status.
                boolean forceVerify = true;
                if (verifyType == 3 || verifyType == 1) {
                    if (loginForceStatus != RegistAuthResult.VERIFY_STATUS_FORCE) {
                        forceVerify = false;
                    }
                } else if (verifyType == 2) {
                    if (payForceStatus != RegistAuthResult.VERIFY_STATUS_FORCE) {
                        forceVerify = false;
                    }
                }
                return forceVerify;
            }
        }
    }
}
