package com.lenovo.lsf.lenovoid.server;

/**
 * Version key and address of an account's picture; errorCode is set instead when the request
 * failed.
 */
public class VersionInfo {
    private String errorCode;
    private String versionKey;
    private String uri;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getVersionKey() {
        return versionKey;
    }

    public void setVersionKey(String versionKey) {
        this.versionKey = versionKey;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
