package com.lenovo.lsf.lenovoid;

/**
 * The outcome of a sign-in: isStinfo() tells whether st holds a service ticket; errorCode is set
 * instead when it failed.
 */
public class STInfo {
    private boolean stinfo;
    private String st;
    private String errorCode;

    public STInfo(boolean stinfo, String st, String errorCode) {
        this.stinfo = stinfo;
        this.st = st;
        this.errorCode = errorCode;
    }

    public boolean isStinfo() {
        return stinfo;
    }

    public String getSt() {
        return st;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
