package com.lenovo.lsf.lenovoid.server;

import android.text.TextUtils;

/**
 * Answer to a registration SMS-code request: the server's error code, or the HTTP status ("200"
 * when the code was sent).
 */
public class RegistResult {
    public static final RegistResult NETWORK_ERROR = new RegistResult("USS-C0203");
    private final String code;

    private RegistResult(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public boolean isSuccess() {
        return "200".equals(code);
    }

    public static RegistResult fromCode(String code) {
        return TextUtils.isEmpty(code) ? NETWORK_ERROR : new RegistResult(code);
    }
}
