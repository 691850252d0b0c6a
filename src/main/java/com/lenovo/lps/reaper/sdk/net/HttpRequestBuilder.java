/*
 * Collects request settings through chained setters and hands them to the HttpRequest constructor
 * through static getters. The defaults are GET, a plain-text content type, gzip off and a read
 * timeout of 300000 ms.
 */
package com.lenovo.lps.reaper.sdk.net;

import java.net.URL;
import java.util.HashMap;

public class HttpRequestBuilder {
	/**
	 * 0 is GET and 1 is POST; HttpExecutor throws on any other value.
	 */
	public int method = 0;
	public URL url;
	/**
	 * This is the same charset HttpResponse assumes when a response names none.
	 */
	public String contentType = "text/plain; charset=ISO-8859-1";
	public HashMap<String, String> headers;
	public HashMap<String, String> params;
	public byte[] body;
	public boolean gzipEnabled = false;
	/**
	 * 300000 ms is 5 minutes.
	 */
	public int readTimeout = 300000;

	/**
	 * 设置执行的http方法 GET(0) POST(1)
	 */
	public HttpRequestBuilder setMethod(int method) {
		this.method = method;
		return this;
	}
	
	/**
	 * 设置MIMEType
	 */
	public HttpRequestBuilder setContentType(String contentType) {
		this.contentType = contentType;
		return this;
	}
	
	public HttpRequestBuilder addParam(String key, String value) {
		// The maps are created on first use, so they stay null if nothing is added; HttpExecutor
		// and encodeBody both check for null.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// For a repeated key, the last value wins.
		params.remove(key);
		params.put(key, value);
		return this;
	}
	
	public HttpRequestBuilder addHeader(String key, String value) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		// For a repeated header name, the last value wins.
		headers.remove(key);
		headers.put(key, value);
		return this;
	}
	
	public HttpRequestBuilder setUrl(URL url) {
		this.url = url;
		return this;
	}

	/**
	 * 设置是否使用Gzip
	 */
	public HttpRequestBuilder setGzipEnabled(boolean gzipEnabled) {
		this.gzipEnabled = gzipEnabled;
		return this;
	}
	
	/**
	 * 设置body数据
	 */
	public HttpRequestBuilder setBody(byte[] body) {
		// A body set here takes precedence over any params in HttpRequest.encodeBody.
		this.body = body;
		return this;
	}
	
	/**
	 * 设置读取超时时间
	 */
	public HttpRequestBuilder setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
		return this;
	}
	
	/**
	 * 获取method GET POST
	 */
	public static int getMethod(HttpRequestBuilder b) {
		return b.method;
	}
	
	public static URL getUrl(HttpRequestBuilder b) {
		return b.url;
	}

	public static String getContentType(HttpRequestBuilder b) {
		return b.contentType;
	}

	public static HashMap<String, String> getHeaders(HttpRequestBuilder b) {
		return b.headers;
	}

	public static HashMap<String, String> getParams(HttpRequestBuilder b) {
		return b.params;
	}

	/**
	 * 获取body
	 */
	public static byte[] getBody(HttpRequestBuilder b) {
		return b.body;
	}
	
	/**
	 * 是否使用Gzip
	 */
	public static boolean isGzipEnabled(HttpRequestBuilder b) {
		return b.gzipEnabled;
	}
	
	/**
	 * 获取超时时间
	 */
	public static int getReadTimeout(HttpRequestBuilder b) {
		return b.readTimeout;
	}
}
