/*
 * Tracks one shared in-memory analytics session: elapsed-realtime timestamps keyed by page name
 * and by event action, page-view and visit counters, the current activity and a list of live
 * activities. Calls come in pairs: startPage or beginEvent records SystemClock.elapsedRealtime()
 * under a key, and endPage or endEvent returns the time since then. The end call also clears the
 * key so it cannot be timed twice. resetSession zeroes the counters and restarts the session
 * clock, which isTimeToAddSessionVisits compares against the configured timeout. Only finished is
 * volatile.
 */
package com.lenovo.lps.reaper.sdk.deviceinfo;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.settings.SdkConfig;
import com.lenovo.lps.reaper.sdk.util.ReaperLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppSessionManager {
	/**
	 * Stays 0 until resetSession runs, so before then the session age equals device uptime.
	 */
	public long sessionStartTime;

	public int pageViews;

	public int sessionVisits;

	public Map pageResumeTimes;

	/**
	 * Built eagerly when the class loads, but the constructor is public, so other instances can
	 * still exist.
	 */
	public static AppSessionManager instance = new AppSessionManager();

	public Map eventBeginTimes;

	public Activity currentActivity;

	public List activities = new ArrayList();

	public volatile boolean finished = false;

	/**
	 * An empty action is logged and ignored, and a null action throws from length(); a repeated
	 * begin overwrites the earlier timestamp.
	 */
	public void beginEvent(String action) {
		if (action.length() == 0) {
			Log.e("ReaperAppManager", "invalid eventAction");
		} else
			this.eventBeginTimes.put(action, SystemClock.elapsedRealtime());
	}

	/**
	 * Returns milliseconds since the matching beginEvent, or -1 when the action is empty or has no
	 * pending begin; a begin at 10000 and an end at 12500 give 2500.
	 */
	public long endEvent(String action) {
		long elapsed = -1L;
		if (action.length() == 0)
			Log.e("ReaperAppManager", "invalid eventAction");
		else {
			Long beginTime = (Long) this.eventBeginTimes.get(action);
			if (beginTime == null)
				Log.e("ReaperAppManager",
						"not found this begin event of this event action: "
								+ action);
			else {
				// The key is kept with a null value rather than removed, so a second endEvent
				// finds null, logs and returns -1.
				this.eventBeginTimes.put(action, null);
				elapsed = SystemClock.elapsedRealtime() - beginTime.longValue();
			}
		}
		return elapsed;
	}

	public long endPage(String pageName) {
		long elapsed = -1L;
		if ((pageName == null) || (pageName.length() == 0))
			Log.e("ReaperAppManager", "invalid page name");
		else {
			Long resumeTime = (Long) this.pageResumeTimes.get(pageName);
			if (resumeTime == null)
				Log.e("ReaperAppManager",
						"not found resume event of this page: " + pageName);
			else {
				// Same null-clearing as endEvent: the resume time is consumed by the first
				// endPage.
				this.pageResumeTimes.put(pageName, null);
				elapsed = SystemClock.elapsedRealtime() - resumeTime.longValue();
			}
		}
		return elapsed;
	}

	public void startPage(String pageName) {
		if ((pageName == null) || (pageName.length() == 0))
			Log.e("ReaperAppManager", "invalid page name");
		else
			this.pageResumeTimes.put(pageName,
					SystemClock.elapsedRealtime());
		// Both counters are incremented even when the page name was rejected.
		this.pageViews += 1;
		this.sessionVisits += 1;
	}

	// True once the configured session timeout has passed since the session started.
	public boolean isTimeToAddSessionVisits() {
		long timeout = SdkConfig.getInstance().getSessionTimeout();
		// This is time since boot, so both uptime and session age must exceed the timeout; with a
		// 30000 ms timeout, a session started at 100000 and now 125000, the session check fails
		// and the result is false.
		long uptime = SystemClock.elapsedRealtime() - 0L;
		int uptimeOver = uptime > timeout ? 1 : 0;
		int sessionOver = SystemClock.elapsedRealtime() - this.sessionStartTime > timeout ? 1
				: 0;
		boolean result = false;
		if ((uptimeOver != 0) && (sessionOver != 0)) {
			result = true;
			ReaperLog.debug("ReaperAppManager", "is Time For Add Session Visits");
		}
		return result;
	}

	public void resetSession() {
		this.sessionVisits = 0;
		this.pageViews = 0;
		this.sessionStartTime = SystemClock.elapsedRealtime();
	}

	public static AppSessionManager getInstance() {
		return instance;
	}

	public int getSessionVisits() {
		return this.sessionVisits;
	}

	public int getPageViews() {
		return this.pageViews;
	}

	public void incrementSessionVisits() {
		this.sessionVisits += 1;
	}

	public void setCurrentActivity(Activity activity) {
		this.currentActivity = activity;
	}

	public Activity getCurrentActivity() {
		return this.currentActivity;
	}

	/**
	 * Duplicates are allowed; removeActivity drops one equal entry and reports whether one was
	 * found.
	 */
	public void addActivity(Activity activity) {
		this.activities.add(activity);
	}

	public boolean removeActivity(Activity activity) {
		return this.activities.remove(activity);
	}

	public boolean getFinished() {
		return this.finished;
	}

	public void markFinished() {
		this.finished = true;
	}

	public AppSessionManager() {
		this.pageResumeTimes = new HashMap();
		this.eventBeginTimes = new HashMap();
	}
}
