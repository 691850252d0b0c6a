/*
 * Mutable bean with one getter and one setter per field and no other logic. Every field starts
 * null and holds only what a caller sets.
 */
package com.lenovo.lsf.lenovoid;

/**
 * Extra facts about an account (third-party sign-in, half registered, user name, app key, area
 * code); errorCode is set instead when the request failed.
 */
public class UserExtraInfo {
    /**
     * Check this before the other fields: when it is non-null, the rest are not meant to carry
     * answer data.
     */
    private String errorCode;
    private String thirdPartyName;
    /**
     * Held as text rather than a boolean, so callers compare its string value instead of testing a
     * flag.
     */
    private String isHalf;
    private String userName;
    private String appKey;
    private String areaCode;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public void setThirdPartyName(String thirdPartyName) {
        this.thirdPartyName = thirdPartyName;
    }

    public String getIsHalf() {
        return isHalf;
    }

    public void setIsHalf(String isHalf) {
        this.isHalf = isHalf;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
