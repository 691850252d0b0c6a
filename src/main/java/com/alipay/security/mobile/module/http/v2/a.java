package com.alipay.security.mobile.module.http.v2;

/**
 * log 上传
 */
public interface a {

	// 上传一条 error 内容，成功返回 true
	boolean a(String error);
}
