package com.lenovo.lsf.lenovoid;

/**
 * Whether a user is signed in on this device.
 */
public enum LOGIN_STATUS {
    ONLINE,
    OFFLINE
}
