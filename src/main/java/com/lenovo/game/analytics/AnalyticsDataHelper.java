/*
 * Builds parameter maps and sends analytics events through the AnalyticsTracker singleton.
 * initAppInfo must run first: it fills appID from manifest metadata, stores the application
 * context in the shared static mContext and initialises the tracker. Until then, trackEvent and
 * trackEvent_IDUSER send events without extras, trackEventCommon sends nothing, and getSdkCommon
 * returns an empty map. Each builder refills appID if it is still empty, so a missing app id
 * surfaces as a RuntimeException at the first tracked event. event_LoginSUCCESS looks up the user
 * id on a background executor and then reports the login outcome through the other methods.
 */
package com.lenovo.game.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.game.userauth.UserAuthManager;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.SDKUtility;
import com.lenovo.game.utility.Utility;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

import app.auth.AuthFacade;
import app.cache.Priority;
import app.cache.TaskExecutor;
import app.floatball.FloatRemindHelper;
import app.device.DeviceInfo2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AnalyticsDataHelper {

	/**
	 * OLD_REALMID is read only when GAME_APPID yields an empty value; see getAppID.
	 */
	public static final String OLD_REALMID = "lenovoid:realm";
	public static final String GAME_APPID = "lenovo.open.appid";

	/**
	 * Holds the application context set by initAppInfo; it is null before that call, and every
	 * builder checks for null.
	 */
	public static Context mContext;
	/**
	 * Empty until filled by initAppInfo, or by the first builder that finds it empty.
	 */
	public static String appID = "";

	/**
	 * Throws RuntimeException when both metadata entries are empty, and no caller here catches it.
	 */
	public static String getAppID(Context context) {
		String defAppid = SDKUtility.getLenovoMetaData(GAME_APPID, context);
		if (TextUtils.isEmpty(defAppid)) {
			// old realm
			defAppid = SDKUtility.getLenovoMetaData(OLD_REALMID, context);
		}
		if (TextUtils.isEmpty(defAppid)) {
			throw new RuntimeException("cannot get appid in LenovoGameApi!");
		}
		return defAppid;
	}

	public static void initAppInfo(Context context) {
		appID = getAppID(context);
		mContext = context.getApplicationContext();
		AnalyticsTracker.getInstance().init(mContext);

	}

	public static void trackEventCommon(String category, String action) {
		trackEventCommon(category, action, null, 0, new ParamMap());
	}

	public static void trackEvent(String category, String action) {
		trackEvent(category, action, null, 0, new ParamMap());
	}

	/**
	 * Adds the fixed version and token extras, plus device type, app id and channel, to the
	 * caller's own map. A null map or missing context sends only category, action, label and
	 * value.
	 */
	public static void trackEvent(String category, String action, String label, int value, ParamMap map) {

		if (map != null && mContext != null) {
			map.putExtra("SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
			map.putExtra("SPECIAL_V_NAME", "SDK.V3.2.3");
			map.putExtra("SPECIAL_V_CODE", "20151224");
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_deviceType, DeviceInfo2.getDeviceType(mContext));
			if (TextUtils.isEmpty(appID)&&mContext!=null) {
				appID = getAppID(mContext);
			}
			map.putExtra("SPECIAL_CHANNEL", appID);
			map.putExtra("childChannel", Utility.getChannelString(mContext));
			AnalyticsTracker.getInstance().trackEvent(category, action, label, value, map);
		} else {
			AnalyticsTracker.getInstance().trackEvent(category, action, label, value);
		}
	}

	/**
	 * Unlike trackEvent, this replaces a null map with a new one, but it sends nothing at all
	 * before initAppInfo.
	 */
	public static void trackEventCommon(String category, String action, String label, int value, ParamMap map) {
		if (mContext != null) {
			if (map == null) {
				map = new ParamMap();
			}

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());

			if (TextUtils.isEmpty(appID)) {
				appID = getAppID(mContext);
			}

			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_LenovoID, UserAuthManager.getUserId(mContext));
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_GameID, TextUtils.isEmpty(appID) ? "" : appID);
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_ChannelID, Utility.getChannelString(mContext));
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_IMEI, DeviceInfo2.getImei(mContext));
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_MODEL, DeviceInfo2.getModel(mContext));
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_OS, DeviceInfo2.getOs(mContext));
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_SDKVersion, "SDK.V3.2.3");
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_Position, "");
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_IP, DeviceInfo2.getIpAddress(mContext));
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_NetType, DeviceInfo2.getNetType(mContext));
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_Signal, DeviceInfo2.getSignal(mContext));
			// Screen size as width x height in pixels; for example, 1080 and 1920 give
			// "1080x1920".
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_Display, mContext.getResources().getDisplayMetrics().widthPixels + "x" + mContext.getResources().getDisplayMetrics().heightPixels);
			// Time and OPTime both receive the same formatted instant.
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_Time, formatter.format(curDate));
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_OPTime, formatter.format(curDate));
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_deviceType, DeviceInfo2.getDeviceType(mContext));
			AnalyticsTracker.getInstance().trackEvent(category, action, label, value, map);
		}
	}

	/**
	 * Puts username under "name" in a fresh map; a null username or missing context falls back to
	 * the plain four-argument event.
	 */
	public static void trackEvent_IDUSER(String category, String action, String label, int value, String username) {
		if (username != null && mContext != null) {
			if (TextUtils.isEmpty(appID)) {
				appID = getAppID(mContext);
			}
			ParamMap map = new ParamMap();
			map.putExtra("SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
			map.putExtra("SPECIAL_V_NAME", "SDK.V3.2.3");
			map.putExtra("SPECIAL_V_CODE", "20151224");
			map.putExtra("SPECIAL_CHANNEL", appID);
			map.putExtra("name", username);
			map.putExtra("childChannel", Utility.getChannelString(mContext));
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_deviceType, DeviceInfo2.getDeviceType(mContext));
			AnalyticsTracker.getInstance().trackEvent(category, action, label, value, 0, map);
		} else {
			AnalyticsTracker.getInstance().trackEvent(category, action, label, value);
		}
	}

	/**
	 * 获取sdk的公共参数
	 */
	public static ParamMap getSdkCommon() {

		// Never null; the map stays empty without a context, and callers still send their event
		// with it.
		ParamMap map = new ParamMap();
		if (mContext != null) {
			if (TextUtils.isEmpty(appID)) {
				appID = getAppID(mContext);
			}

			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_KEY_chan,
			        FloatRemindHelper.INIT.getFloatType() + "");
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_SDKVersion, "SDK.V3.2.3");
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_GameID, TextUtils.isEmpty(appID) ? "" : appID);
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_ChannelID, Utility.getChannelString(mContext));
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_IMEI, DeviceInfo2.getImei(mContext));
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_MODEL, DeviceInfo2.getModel(mContext));
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_OS, DeviceInfo2.getOs(mContext));
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_LenovoID, UserAuthManager.getUserId(mContext));
			map.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_deviceType, DeviceInfo2.getDeviceType(mContext));
		}
		return map;
	}

	/**
	 * 事件，悬浮球上报
	 */
	public static void event_FloatBall(String action) {

		// Sent under the float-ball category, with the common parameters as extras.
		AnalyticsTracker.getInstance().trackEvent(DataAnalyticsTracker.CATEGORY_FLOAT, action, null, 0, getSdkCommon());
	}

	/**
	 * 事件，登陆成功
	 */
	public static void event_LoginSUCCESS(final Context context, final String serviceTicket,
	        final String assignedRealm) {
		// Nothing is tracked, not even a failure, when either the ticket or the realm is empty.
		if (TextUtils.isEmpty(serviceTicket) || TextUtils.isEmpty(assignedRealm)) {
			return;
		}
		// The user-id lookup runs off the calling thread at HIGH priority, and every report that
		// depends on it follows inside the same task, in order.
		TaskExecutor.getInstance().execute(Priority.HIGH, new Runnable() {

			@Override
			public void run() {
				String userId = AuthFacade.getAuthInfo(context, serviceTicket, assignedRealm);
				LogUtil.i("debug_userid", "UserID is :" + userId);
				if (userId != null) {
					AnalyticsTracker.getInstance().setUserId(userId);
				}
				// Tickets starting with "USS-" or "uss-", or equal to "cancel" in any case, are
				// reported as failure; any other non-empty ticket counts as success. In either
				// case the SDK login event below is still sent.
				if (!serviceTicket.startsWith("USS-") && !serviceTicket.startsWith("uss-")
				        && !"cancel".equalsIgnoreCase(serviceTicket)) {
					AnalyticsDataHelper.trackEvent(DataAnalyticsTracker.CATEGORY_GETST,
					        DataAnalyticsTracker.ACTION_GET_ST_R_S, assignedRealm, 0, new ParamMap());
					if (userId != null) {
						// Uses category __IDUSER__, with the user id as both the action and the
						// name extra.
						AnalyticsDataHelper.trackEvent_IDUSER(DataAnalyticsTracker.__IDUSER__, userId, assignedRealm, 0,
						        userId);
					}
				} else {
					AnalyticsDataHelper.trackEvent(DataAnalyticsTracker.CATEGORY_GETST,
					        DataAnalyticsTracker.ACTION_GET_ST_R_F, assignedRealm, 0, new ParamMap());
				}
				AnalyticsDataHelper.trackEventCommon(DataAnalyticsTracker.CATEGORY_SDK,
				        DataAnalyticsTracker.ACTION_SDK_LOGIN);
			}
		});

	}

	public static void event_SdkAdNew(String action, String type, String id) {

		ParamMap sdkCommon = getSdkCommon();
		if (sdkCommon != null) {
			// Ad type and id are added on top of the common parameters.
			sdkCommon.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_Type, type);
			sdkCommon.putExtra(DataAnalyticsTracker.SPECIAL_EXTRA_PARAM_Id, id);
			AnalyticsTracker.getInstance().trackEvent(DataAnalyticsTracker.CATEGORY_SDK_AD, action, null, 0,
			        sdkCommon);
		}

	}

	/**
	 * js 事件
	 */
	public static void event_Js(String category, String action, final ParamMap params) {
		// The caller's params are passed through unchanged, with none of the common fields added.
		AnalyticsTracker.getInstance().trackEvent(category, action, null, 0, params);

	}

	public static void event_SdkNew(String action) {

		AnalyticsTracker.getInstance().trackEvent(DataAnalyticsTracker.CATEGORY_SDK_NEW, action, null, 0,
		        getSdkCommon());
	}

}
