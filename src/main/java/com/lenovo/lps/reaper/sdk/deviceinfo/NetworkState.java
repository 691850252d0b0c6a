/*
 * Describes the active network through ConnectivityManager, using the Context held by
 * ConfigManager. Both getters return an empty string when there is no Context yet, no connectivity
 * service or no active network.
 */
package com.lenovo.lps.reaper.sdk.deviceinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;

/**
 * 当前网络的类型和子类型，如 WIFI、MOBILE/LTE；没有网络时为空串
 */
public class NetworkState {

	public static NetworkInfo activeNetwork() {
		Context context = ConfigManager.getInstance().getContext();
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static String getNetworkType() {
		NetworkInfo info = activeNetwork();
		return info == null ? "" : info.getTypeName();
	}

	public static String getNetworkSubtype() {
		NetworkInfo info = activeNetwork();
		return info == null ? "" : info.getSubtypeName();
	}
}
