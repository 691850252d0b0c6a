/*
 * Wraps a single integer level value, held by VipLevelUpBean under the vipLevel key.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

public class UserVipLevelBean implements Serializable {
    public static final long serialVersionUID = 1L;

    @FieldAlias("value")
    public int value;
}
