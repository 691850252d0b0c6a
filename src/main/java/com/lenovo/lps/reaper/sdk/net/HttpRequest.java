/*
 * Holds the settings copied from an HttpRequestBuilder for HttpExecutor to send, and encodeBody
 * produces the bytes a POST writes.
 */
package com.lenovo.lps.reaper.sdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
	
	/**
	 * 0 means GET and 1 means POST, as HttpExecutor reads it.
	 */
	public int method = 0;
	public URL url;
	public String contentType;
	public HashMap<String, String> headers;
	public HashMap<String, String> params;
	public byte[] body;
	public boolean gzipEnabled;
	public int readTimeout;
	
	public HashMap<String, String> getHeaders(){
		return headers;
	}
	
	public String getContentType() {
		return contentType;
	}
	
	public int getMethod() {
		return method;
	}
	
	public URL getUrl() {
		return url;
	}
	
	public int getReadTimeout() {
		return readTimeout;
	}
	
	/**
	 * The maps and the body array are the builder's own objects, not copies, so later addParam or
	 * addHeader calls on the builder show up here.
	 */
	public HttpRequest(HttpRequestBuilder builder) {
		method = HttpRequestBuilder.getMethod(builder);
		url = HttpRequestBuilder.getUrl(builder);
		contentType = HttpRequestBuilder.getContentType(builder);
		headers= HttpRequestBuilder.getHeaders(builder);
		params= HttpRequestBuilder.getParams(builder);
		body = HttpRequestBuilder.getBody(builder);
		gzipEnabled = HttpRequestBuilder.isGzipEnabled(builder);
		readTimeout = HttpRequestBuilder.getReadTimeout(builder);
	}
	
	public byte[] encodeBody() {
		byte[] bytes = body;
		// A raw body takes precedence; params are encoded only when body is null and params is
		// non-empty.
		if (bytes == null && params != null && params.size()>0) {
			StringBuilder sb = new StringBuilder();
			try {
				for (Map.Entry<String, String> e : params.entrySet()) {
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8"));
					sb.append('=');
					sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
					// Every pair gets a trailing '&', so a=1 and b="x y" encode as "a=1&b=x+y&" or
					// the reverse, in HashMap iteration order.
					sb.append('&');
				}
				bytes = sb.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("Encoding not supported: " + "UTF-8", e);
			}
		}
		return bytes;
	}
}
