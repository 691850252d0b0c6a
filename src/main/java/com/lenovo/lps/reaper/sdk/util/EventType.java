/*
 * Declaration order sets each ordinal, so reordering these constants changes event priorities.
 */
package com.lenovo.lps.reaper.sdk.util;

/**
 * 事件的优先级别，ordinal即事件的prio。ConfigManager.getEventCapacities()为每个级别给出一个容量。
 */
public enum EventType {
	NORMAL, HIGH, URGENT
}
