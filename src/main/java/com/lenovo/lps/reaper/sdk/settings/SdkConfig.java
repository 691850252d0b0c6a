/*
 * Fixed SDK settings behind a shared singleton; getSessionTimeout returns the 30000 ms constant.
 */
package com.lenovo.lps.reaper.sdk.settings;

/**
 * SDK的固定设置
 */
public class SdkConfig {
	/**
	 * 会话超时：超过30秒算一次新的访问
	 */
	public static final long SESSION_TIMEOUT = 30000L;

	public static SdkConfig instance = new SdkConfig();

	public static SdkConfig getInstance() {
		return instance;
	}

	public long getSessionTimeout() {
		return SESSION_TIMEOUT;
	}
}
