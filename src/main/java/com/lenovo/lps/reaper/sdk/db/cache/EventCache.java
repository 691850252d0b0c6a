/*
 * Buffers events in memory so they can be written to an EventStorage as one batch. addEvent
 * appends an event and passes the shared extras map into its parameter map; flush hands the whole
 * list to the storage and then empties it. The extras hold device values that the constructor
 * collects once. The three checks let callers decide when to flush or upload: buffered batch size,
 * stored event count, or time since the last upload. setStorage must be called before flush or
 * isCountReached, because both use storage directly.
 */
package com.lenovo.lps.reaper.sdk.db.cache;

import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.util.PhoneInfoUtils;
import com.lenovo.lps.reaper.sdk.util.ReaperLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventCache {
	/**
	 * Built when the class loads, so fillExtras reads the ConfigManager values as they are at that
	 * moment; values set later never reach extras.
	 */
	public static EventCache instance = new EventCache();
	
	public ConfigManager settings = ConfigManager.getInstance();
	
	public EventStorage storage;

	public List<Event> events  = new ArrayList<Event>();
	//公共变量
	public HashMap<String, String> extras = new HashMap<String, String>();
	
	public EventCache() {
		fillExtras();
	}

	public static EventCache getInstance() {
		return instance;
	}
	
	/**
	 * 将收集到的一些公共属性填入extras
	 */
	private void fillExtras(){

		String padSn = ConfigManager.getInstance().getPadSn();
		if(!TextUtils.isEmpty(padSn)){
			extras.put("padSn_sdk", padSn);
		}

		// The second IMSI and the first IMEI are added only on dual-SIM devices, and each only
		// when it is non-empty.
		if(PhoneInfoUtils.isDualSim()){
			String imsi2 = ConfigManager.getInstance().getImsi2();

			if(!TextUtils.isEmpty(imsi2))
			     extras.put("Imsi2_sdk", imsi2);

			if (!TextUtils.isEmpty(ConfigManager.getInstance().getImei1())) {
				extras.put("Imei1_sdk", ConfigManager.getInstance().getImei1());
			}
		}
	}
	
	/**
	 * 添加自定义事件
	 */
	synchronized public void addEvent(Event event) {
		events.add(event);
		ParamMap params = event.getParamMap();
		if(params == null){
			params = new ParamMap();
			event.setParamMap(params);
		}
		// Extras are attached when the event is added, so every buffered event gets the same
		// shared map's values.
		params.putExtras(extras);
	}
	
	/**
	 * 将事件保存到数据库
	 * @return true表示保存成功
	 */
	synchronized public boolean flush() {
		if (events.size() == 0) {
			ReaperLog.log("EventCache", "event has been flushed!");
			// On an empty buffer the storage is not touched; false tells the caller that nothing
			// was written.
			return false;
		} else {
			storage.insertEvents(events);
			// The list is cleared only after insertEvents returns, so if the insert throws, the
			// events stay buffered.
			events.clear();
			return true;
		}
	}
	
	/**
	 *清空内部事件列表 
	 */
	synchronized public void clearEvents() {
		events.clear();
	}
	
	/**
	 * 设置持久化存储
	 */
	synchronized public void setStorage(EventStorage storage) {
		this.storage = storage;
	}	

	/**
	 * 判断是否达到批量上传条件：
	 * 到达事件个数
	 * @return true 达到上传条件
	 */
	synchronized public boolean isCountReached() {
		// Counts rows already stored in the database, not the events still buffered here.
		if (storage.countEvents() >= ConfigManager.getInstance().getUploadCountThreshold()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断是否是设定的事件批次
	 */
	synchronized public  boolean isBatchFull(){
		if(settings.getBatchSize()<=events.size()){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 判断是否达到批量上传条件：
	 * 到达上传间隔(距离上次上传的时间间隔)
	 */
	synchronized public  boolean isIntervalElapsed(){
		// Example: with an interval of 60000 ms and the last upload 100000 ms ago, 60000 <=
		// 100000, so the result is true.
		if(ConfigManager.getInstance().getUploadInterval() <= (System.currentTimeMillis() - ConfigManager.getInstance().getLastUploadTime())){
			return true;
		}else{
			return false;
		}
	}
}
