/*
 * Mutable bean with no logic. The sign-in facade's getAccountInfo reads errorCode first and copies
 * accountId and verified only when errorCode is null.
 */
package com.lenovo.lsf.lenovoid.server;

/**
 * The account that a ticket belongs to, as the account server describes it; errorCode is set
 * instead when the request failed.
 */
public class UserInfo {
    private String errorCode;
    private String accountId;
    private String userName;
    /**
     * A primitive field, so it reads false when it was never set, as after an error.
     */
    private boolean verified;
    private String location;
    /**
     * Nested alias data that stays null unless setAliasInfo is called.
     */
    private AliasInfo aliasInfo;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public AliasInfo getAliasInfo() {
        return aliasInfo;
    }

    public void setAliasInfo(AliasInfo aliasInfo) {
        this.aliasInfo = aliasInfo;
    }
}
