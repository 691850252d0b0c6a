/*
 * Holds one analytics event as a mutable greenDAO entity. AnalyticsTracker.trackEvent fills
 * category, action, label, value, prio, time, userId and paramMap. The remaining fields map
 * one-to-one to EVENT columns through EventDao. Gson serialises the instance fields for upload, so
 * renaming a field changes the uploaded JSON as well as the code paths.
 */
package com.lenovo.lps.reaper.sdk.db;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

/**
 * Entity mapped to table "EVENT".
 * 一条统计事件：分类、动作、标签、数值、优先级(EventType的ordinal)、时间、用户、参数，
 * 存入时再盖上会话、网络和应用版本信息。
 */
public class Event {

	/**
	 * Null until greenDAO inserts the row, then the SQLite rowid.
	 */
	public Long id;
	public String category;
	public String action;
	public String label;
	public int value;
	/**
	 * Holds an EventType ordinal; nothing here checks its range.
	 */
	public int prio;
	/**
	 * Milliseconds since the epoch, taken from System.currentTimeMillis in trackEvent.
	 */
	public long time;
	public String userId;
	/**
	 * Stored in the PARAM_MAP column as JSON through ParamMapConverter; a null map stays SQL NULL.
	 */
	public ParamMap paramMap;
	/**
	 * Primitive fields default to 0 when never set, which satisfies their NOT NULL columns.
	 */
	public int sessionId;
	public long sessionTimeFirst;
	public long sessionTimePre;
	public long sessionTimeCur;
	public int visits;
	public String networkStatus;
	public String netSubType;
	public String appChannel;
	public int appVersionCode;
	public String appVersionName;
	public int randomVal;

	public Event() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getPrio() {
		return prio;
	}

	public void setPrio(int prio) {
		this.prio = prio;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public ParamMap getParamMap() {
		return paramMap;
	}

	public void setParamMap(ParamMap paramMap) {
		this.paramMap = paramMap;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public long getSessionTimeFirst() {
		return sessionTimeFirst;
	}

	public void setSessionTimeFirst(long sessionTimeFirst) {
		this.sessionTimeFirst = sessionTimeFirst;
	}

	public long getSessionTimePre() {
		return sessionTimePre;
	}

	public void setSessionTimePre(long sessionTimePre) {
		this.sessionTimePre = sessionTimePre;
	}

	public long getSessionTimeCur() {
		return sessionTimeCur;
	}

	public void setSessionTimeCur(long sessionTimeCur) {
		this.sessionTimeCur = sessionTimeCur;
	}

	public int getVisits() {
		return visits;
	}

	public void setVisits(int visits) {
		this.visits = visits;
	}

	public String getNetworkStatus() {
		return networkStatus;
	}

	public void setNetworkStatus(String networkStatus) {
		this.networkStatus = networkStatus;
	}

	public String getNetSubType() {
		return netSubType;
	}

	public void setNetSubType(String netSubType) {
		this.netSubType = netSubType;
	}

	public String getAppChannel() {
		return appChannel;
	}

	public void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
	}

	public int getAppVersionCode() {
		return appVersionCode;
	}

	public void setAppVersionCode(int appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public int getRandomVal() {
		return randomVal;
	}

	public void setRandomVal(int randomVal) {
		this.randomVal = randomVal;
	}
}
