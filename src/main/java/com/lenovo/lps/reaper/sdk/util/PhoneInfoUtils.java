/*
 * Reports telephony facts using the Context held by ConfigManager.
 */
package com.lenovo.lps.reaper.sdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;

public class PhoneInfoUtils {

	/**
	 * 是否双卡手机。ConfigManager还没有Context时按单卡处理。
	 */
	public static boolean isDualSim() {
		Context context = ConfigManager.getInstance().getContext();
		if (context == null) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service also counts as single SIM; getPhoneCount requires API level
		// 23 or later.
		return tm != null && tm.getPhoneCount() > 1;
	}
}
