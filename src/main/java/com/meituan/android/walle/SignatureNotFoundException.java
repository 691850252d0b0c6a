package com.meituan.android.walle;

/**
 * The APK has no APK Signing Block with a v2 or v3 signature in front of its central directory,
 * so there is nowhere to keep channel info.
 */
public class SignatureNotFoundException extends Exception {
    public SignatureNotFoundException(String message) {
        super(message);
    }
}
