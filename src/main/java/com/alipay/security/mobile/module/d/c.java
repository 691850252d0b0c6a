/*
 * Runs the static b.a call on the held object as a Runnable, swallowing any exception so the
 * executing thread keeps running.
 */
package com.alipay.security.mobile.module.d;

/**
 * 在后台线程里上传并清理 log 文件
 */
public final class c implements Runnable {
	public b a;

	public c(b cleaner) {
		this.a = cleaner;
	}

	@Override
	public void run() {
		try {
			b.a(a);
		} catch (Exception e) {
		}
	}
}
