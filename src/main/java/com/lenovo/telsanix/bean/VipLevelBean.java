/*
 * Holds the experience gain, a nested tips object and the level-up data for one payment stage.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

import java.io.Serializable;

public class VipLevelBean implements Serializable {

    public static final long serialVersionUID = 1L;

    @FieldAlias("vipExpInc")
    public double vipExpInc;

    @FieldAlias("tips")
    public TipsBean tips;

    /**
     * The alias key is vipLevelUp, not the field name; a non-null value here lets cancelTipFlag
     * return 3.
     */
    @FieldAlias("vipLevelUp")
    public VipLevelUpData levelUpData;

}
