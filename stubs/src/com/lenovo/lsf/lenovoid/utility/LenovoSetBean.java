package com.lenovo.lsf.lenovoid.utility;

/**
 * Stands in for the companion account app's settings bean (see LenovoSetLoader): the two flags
 * AccountUtils.hasAccount reads.
 */
public class LenovoSetBean {
    public boolean half_contact_apk;
    public boolean is_contect_apk;
}
