/*
 * Supplies the analytics settings from one shared instance. It gives fixed batch and upload
 * thresholds (the interval is 60*60*1000 ms, one hour), per-priority capacities, the upload URL
 * read from the app manifest, app version and channel data, and the last upload time kept in
 * SharedPreferences. The only state is the application Context stored by init. getUploadUrl and
 * getLastUploadTime check for a missing Context and fall back to null or 0, while
 * setLastUploadTime and prefs need init to have run.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.game.utility.Utility;

/**
 * 统计SDK的配置。init(Context)之前各项给默认值，EventCache在类加载时就会读取。
 * 上传地址取自 manifest meta-data "lenovo.sdk.server"，事件上传到其下的 /reaper/upload。
 */
public class ConfigManager {
	public static final String SERVER_META_DATA = "lenovo.sdk.server";
	public static final String UPLOAD_PATH = "/reaper/upload";
	public static final String PREFS = "reaper_config";
	public static final String KEY_LAST_UPLOAD_TIME = "lastUploadTime";

	/**
	 * 内存中攒够这么多条事件后一起存入数据库
	 */
	public static final int BATCH_SIZE = 5;
	/**
	 * 数据库中的事件达到这么多条时上传
	 */
	public static final int UPLOAD_COUNT_THRESHOLD = 5;
	/**
	 * 距上次上传超过这么久时上传
	 */
	public static final long UPLOAD_INTERVAL = 60 * 60 * 1000L;

	public static ConfigManager instance = new ConfigManager();

	public Context context;

	public static ConfigManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Keeps the application Context rather than the Context passed in, so this long-lived
		// singleton does not hold on to an Activity.
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 上传地址，没有Context或没有配置服务器时为null
	 */
	public String getUploadUrl() {
		if (context == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing meta-data bundle and a missing key both end as null, and the caller then
			// skips the upload.
			String server = ai.metaData == null ? null : ai.metaData.getString(SERVER_META_DATA);
			if (server == null) {
				return null;
			}
			// Strips at most one trailing slash: "server/" becomes "server/reaper/upload", while
			// "server//" keeps one slash.
			return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + UPLOAD_PATH;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 服务器证书的SHA256指纹；为空时使用系统默认的证书校验
	 */
	public String getPrimaryFingerprint() {
		return "";
	}

	public String getSecondaryFingerprint() {
		return "";
	}

	public int getBatchSize() {
		return BATCH_SIZE;
	}

	public int getUploadCountThreshold() {
		return UPLOAD_COUNT_THRESHOLD;
	}

	public long getUploadInterval() {
		return UPLOAD_INTERVAL;
	}

	public long getLastUploadTime() {
		// Returns 0 both before init and before any successful upload.
		return context == null ? 0L : prefs().getLong(KEY_LAST_UPLOAD_TIME, 0L);
	}

	public void setLastUploadTime(long time) {
		// commit writes synchronously on the calling thread, which here is the upload task's
		// thread.
		prefs().edit().putLong(KEY_LAST_UPLOAD_TIME, time).commit();
	}

	public SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean useAlternateDatabase() {
		return false;
	}

	/**
	 * 每个EventType一个容量，按ordinal排列
	 */
	public int[] getEventCapacities() {
		// Indexed by EventType ordinal: ordinal 0 maps to 100, 1 to 50 and 2 to 20. A new array is
		// returned on each call.
		return new int[] {100, 50, 20};
	}

	/**
	 * 平板序列号、第二张卡的IMSI、第一张卡的IMEI：应用读不到这些号码，为空
	 */
	public String getPadSn() {
		return "";
	}

	public String getImsi2() {
		return "";
	}

	public String getImei1() {
		return "";
	}

	public String getAppChannel() {
		return Utility.getChannelString(context);
	}

	public int getAppVersionCode() {
		PackageInfo pi = packageInfo();
		// Returns 0 when package info cannot be read.
		return pi == null ? 0 : pi.versionCode;
	}

	public String getAppVersionName() {
		PackageInfo pi = packageInfo();
		return pi == null ? "" : pi.versionName;
	}

	public PackageInfo packageInfo() {
		// Any exception, including the NullPointerException thrown when init has not set the
		// context, becomes null.
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
