/*
 * Plain greenDAO entity for the ANALYSIS table, with a Long id that is null until inserted and a
 * text content column.
 */
package com.lenovo.lps.reaper.sdk.db;

/**
 * Entity mapped to table "ANALYSIS".
 * 解析后的统计结果。
 */
public class Analysis {

	public Long id;
	public String content;

	public Analysis() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
