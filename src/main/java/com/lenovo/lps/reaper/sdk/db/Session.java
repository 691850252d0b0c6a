/*
 * Plain data holder for one row of the SESSION table, which SessionDao fills from a cursor and
 * binds into statements; every field is public and also has a getter and setter.
 */
package com.lenovo.lps.reaper.sdk.db;

/**
 * Entity mapped to table "SESSION".
 * 会话：只有一行，记录首次、上次和本次访问的时间及访问次数。
 */
public class Session {

	/**
	 * A null id leaves the column unbound on insert, so SQLite assigns the primary key, and
	 * SessionDao then copies that row id back here.
	 */
	public Long id;
	public int sessionId;
	public long firstView;
	public long previousView;
	public long currentView;
	public int visits;

	public Session() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public long getFirstView() {
		return firstView;
	}

	public void setFirstView(long firstView) {
		this.firstView = firstView;
	}

	public long getPreviousView() {
		return previousView;
	}

	public void setPreviousView(long previousView) {
		this.previousView = previousView;
	}

	public long getCurrentView() {
		return currentView;
	}

	public void setCurrentView(long currentView) {
		this.currentView = currentView;
	}

	public int getVisits() {
		return visits;
	}

	public void setVisits(int visits) {
		this.visits = visits;
	}
}
