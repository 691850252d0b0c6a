/*
 * Converts a ParamMap to and from JSON text with one shared Gson instance. AnalyticsTracker reuses
 * the same GSON to serialise whole Event arrays for upload, so the stored column and the request
 * body both use Gson's field-based JSON.
 */
package com.lenovo.lps.reaper.sdk.db;

import com.google.gson.Gson;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 事件参数在数据库中存为JSON文本
 */
public class ParamMapConverter implements PropertyConverter<ParamMap, String> {
	public static final Gson GSON = new Gson();

	@Override
	public ParamMap convertToEntityProperty(String databaseValue) {
		return GSON.fromJson(databaseValue, ParamMap.class);
	}

	@Override
	public String convertToDatabaseValue(ParamMap entityProperty) {
		return GSON.toJson(entityProperty);
	}
}
