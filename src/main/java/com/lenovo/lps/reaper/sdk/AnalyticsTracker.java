/*
 * Records analytics events through one shared instance and moves them from the in-memory
 * EventCache into the EventStorage database, then to the upload server. trackEvent builds an Event
 * stamped with the current time and the current userId and adds it to the cache. Once init has set
 * storage and the cache reports a full batch, it calls dispatch. dispatch runs send on a
 * low-priority TaskExecutor task. send and init are synchronized on the instance, so a flush
 * cannot interleave with opening the database. Events leave storage only after a 200 response, so
 * a failed upload is tried again by a later send.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.ParamMapConverter;
import com.lenovo.lps.reaper.sdk.db.cache.EventCache;
import com.lenovo.lps.reaper.sdk.db.cache.EventStorage;
import com.lenovo.lps.reaper.sdk.deviceinfo.AppSessionManager;
import com.lenovo.lps.reaper.sdk.net.HttpExecutor;
import com.lenovo.lps.reaper.sdk.net.HttpRequest;
import com.lenovo.lps.reaper.sdk.net.HttpRequestBuilder;
import com.lenovo.lps.reaper.sdk.net.HttpResponse;
import com.lenovo.lps.reaper.sdk.util.EventType;
import com.lenovo.lps.reaper.sdk.util.ReaperLog;

import app.cache.Priority;
import app.cache.TaskExecutor;

import java.net.URL;

/**
 * 统计入口：记录事件，先放在内存(EventCache)，攒满一批存入数据库(EventStorage)，
 * 数据库中的事件够数或到了上传间隔时，POST到ConfigManager给出的地址，成功(200)后删除。
 * 上传的是事件的JSON数组。init(Context)之前记录的事件留在内存，init时存入数据库。
 */
public class AnalyticsTracker {
	public static final String TAG = "AnalyticsTracker";

	/**
	 * Created eagerly, so trackEvent can be called before init; until init runs, storage stays
	 * null and the check in trackEvent skips dispatching.
	 */
	public static AnalyticsTracker instance = new AnalyticsTracker();

	/**
	 * Assigned once by init, and null means init has not run. send and upload use it without a
	 * null check, so they need init to have completed first.
	 */
	public EventStorage storage;

	/**
	 * Volatile, so a value set on one thread is seen by trackEvent on any other thread; events
	 * tracked before setUserId carry a null user.
	 */
	public volatile String userId;

	public static AnalyticsTracker getInstance() {
		return instance;
	}

	/**
	 * 打开事件数据库并开始一次新的访问，之前存下的事件到了上传条件就上传。只有第一次调用生效。
	 */
	public synchronized void init(Context context) {
		// Second and later calls return here, so a different Context passed on a later call is
		// ignored.
		if (storage != null) {
			return;
		}
		// Order matters: the config gets its Context first, because getUploadUrl returns null
		// without it. The database is opened next, then the session is started. dispatch comes
		// last, after the cache has been handed the storage it flushes into.
		ConfigManager.getInstance().init(context);
		storage = new EventStorage(context.getApplicationContext(), null);
		storage.openDatabase();
		AppSessionManager.getInstance().resetSession();
		storage.updateSession();
		EventCache.getInstance().setStorage(storage);
		dispatch();
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void trackEvent(String category, String action, String label, int value) {
		trackEvent(category, action, label, value, null);
	}

	public void trackEvent(String category, String action, String label, int value, ParamMap params) {
		// Events tracked without an explicit priority use the NORMAL ordinal.
		trackEvent(category, action, label, value, EventType.NORMAL.ordinal(), params);
	}

	/**
	 * @param priority 事件的优先级别，EventType的ordinal
	 */
	public void trackEvent(String category, String action, String label, int value, int priority, ParamMap params) {
		Event event = new Event();
		event.setCategory(category);
		event.setAction(action);
		event.setLabel(label);
		event.setValue(value);
		event.setPrio(priority);
		event.setTime(System.currentTimeMillis());
		event.setUserId(userId);
		event.setParamMap(params);
		EventCache cache = EventCache.getInstance();
		cache.addEvent(event);
		// Before init, storage is null, so events only accumulate in the cache and no background
		// send is scheduled.
		if (storage != null && cache.isBatchFull()) {
			dispatch();
		}
	}

	/**
	 * 异常也作为一个高优先级的事件记录
	 */
	public void trackThrowable(Throwable throwable) {
		// Recorded with category "__THROWABLE__", the exception's class name as action, its
		// message as label (which may be null) and value 0.
		trackEvent("__THROWABLE__", throwable.getClass().getName(), throwable.getMessage(), 0, EventType.HIGH.ordinal(), null);
	}

	public void dispatch() {
		// Moves the flush and the network call off the caller's thread. Several dispatches may
		// queue up, but send is synchronized, so they run one after another.
		TaskExecutor.getInstance().execute(Priority.LOW, new Runnable() {
			@Override
			public void run() {
				send();
			}
		});
	}

	/**
	 * 把内存中的事件存入数据库(会话超时则先记一次新的访问)，到了上传条件就上传
	 */
	public synchronized void send() {
		AppSessionManager sessions = AppSessionManager.getInstance();
		// When the session has timed out, a new one is started and written to storage before the
		// flush, so the flushed events belong to the fresh session.
		if (sessions.isTimeToAddSessionVisits()) {
			sessions.resetSession();
			storage.updateSession();
		}
		EventCache cache = EventCache.getInstance();
		// Flushing first means the count check below sees the events that were just held in
		// memory.
		cache.flush();
		// Either condition alone triggers an upload. When neither holds, the events stay in the
		// database until a later send.
		if (cache.isCountReached() || cache.isIntervalElapsed()) {
			upload();
		}
	}

	/**
	 * 上传数据库中的事件(最多300条)，服务器答200后删除它们；失败的留待下次上传
	 */
	public void upload() {
		// With nothing stored or no server configured, this returns without any network call, and
		// the stored events are kept.
		Event[] events = storage.loadEvents();
		String url = ConfigManager.getInstance().getUploadUrl();
		if (events.length == 0 || url == null) {
			return;
		}
		try {
			// The body is the whole Event array serialised by the shared Gson instance, so every
			// Event field, id included, appears in the JSON, and it is sent as UTF-8 bytes.
			HttpRequestBuilder builder = new HttpRequestBuilder().setMethod(1)
					.setUrl(new URL(url))
					.setContentType("application/json; charset=UTF-8")
					.setBody(ParamMapConverter.GSON.toJson(events).getBytes("UTF-8"));
			HttpResponse response = HttpExecutor.execute(new HttpRequest(builder),
					ConfigManager.getInstance().getPrimaryFingerprint(), ConfigManager.getInstance().getSecondaryFingerprint());
			// Only exactly 200 counts as success. Any other code leaves the events in place and
			// does not move the last upload time, so the interval stays elapsed.
			if (response.getResponseCode() == 200) {
				storage.deleteEvents(events);
				ConfigManager.getInstance().setLastUploadTime(System.currentTimeMillis());
				ReaperLog.log(TAG, "uploaded " + events.length + " events");
			} else {
				ReaperLog.log(TAG, "upload refused: " + response.getResponseCode());
			}
		} catch (Exception e) {
			// Any exception, such as a malformed URL or an I/O failure, is logged here. The events
			// stay in storage for the next attempt.
			ReaperLog.log(TAG, "upload failed, events kept", e);
		}
	}
}
