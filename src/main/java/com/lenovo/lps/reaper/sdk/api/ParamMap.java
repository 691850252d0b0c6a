/*
 * Holds an event's parameters as indexed key/value pairs, kept in a TreeMap so they iterate in
 * index order, plus a free-form extras map. Gson stores and uploads both maps as JSON.
 */
package com.lenovo.lps.reaper.sdk.api;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 事件的参数：按序号(1到5)存放的参数，每个序号一个键值对；另加任意个扩展参数(extras)。
 */
public class ParamMap {
	/**
	 * 序号 -> {key, value}
	 */
	public TreeMap<Integer, String[]> params = new TreeMap<Integer, String[]>();

	public HashMap<String, String> extras = new HashMap<String, String>();

	/**
	 * 设置序号index上的参数，同一序号后设的替换先设的
	 */
	public void put(int index, String key, String value) {
		params.put(index, new String[] {key, value});
	}

	public void putExtra(String key, String value) {
		extras.put(key, value);
	}

	public void putExtras(Map<String, String> map) {
		extras.putAll(map);
	}
}
