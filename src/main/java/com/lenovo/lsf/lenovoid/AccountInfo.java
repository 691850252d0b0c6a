package com.lenovo.lsf.lenovoid;

/**
 * The account a service ticket belongs to: its user id and whether it is activated; errorMessage
 * is set instead when the account server could not tell.
 */
public class AccountInfo {
    private String userId;
    private boolean verified;
    private String errorMessage;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
