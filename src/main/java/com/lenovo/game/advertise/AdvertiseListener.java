/*
 * Single-method callback that AdvertiseManager passes to AdvertiseServerApi to receive a fetched
 * AdvertiseList.
 */
package com.lenovo.game.advertise;

/**
 * 广告数据通知
 * 
 */
public interface AdvertiseListener {

	public abstract void onCallBack(AdvertiseList infolist);
	
	
}
