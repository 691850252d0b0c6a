/*
 * Sends one HttpRequest over HttpURLConnection and returns the parsed HttpResponse. It optionally
 * installs a CertPinTrustManager, sets timeouts and headers, and writes the encoded body for POST.
 * It then passes the connection to HttpResponse.readResponse, which reads the response and
 * disconnects.
 */
package com.lenovo.lps.reaper.sdk.net;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * http请求执行器
 */
public class HttpExecutor {
	
	/**
	 * 执行http请求
	 * @param req http请求
	 * @param primaryFingerprint 服务器证书的SHA256指纹
	 * @param secondaryFingerprint 次版本指纹
	 */
	public static HttpResponse execute(HttpRequest req, String primaryFingerprint, String secondaryFingerprint) throws IOException{
		HttpURLConnection conn = (HttpURLConnection) req.getUrl().openConnection();
		// Pinning applies only to https and only when at least one fingerprint is set. With both
		// empty, the platform's default trust checks run.
		if (conn instanceof HttpsURLConnection && (!TextUtils.isEmpty(primaryFingerprint) || !TextUtils.isEmpty(secondaryFingerprint))) {
			SSLContext ctx;
			try {
				TrustManager[] trustMgr = new TrustManager[1];
				trustMgr[0] = new CertPinTrustManager(primaryFingerprint, secondaryFingerprint);
				// If building the pinned context throws, the exception is swallowed and the
				// connection keeps its default socket factory.
				ctx = SSLContext.getInstance("TLS");
				ctx.init(null, trustMgr, null);
				((HttpsURLConnection) conn).setSSLSocketFactory(ctx.getSocketFactory());
			} catch (Exception e) {
				// 忽略，使用默认的SSL配置
			}
		}
		conn.setDoInput(true);
		conn.setUseCaches(false);
		// The connect timeout is fixed at 300000 ms; the read timeout comes from the request,
		// whose builder default is also 300000 ms.
		conn.setConnectTimeout(5*60*1000);// 5分钟
		conn.setReadTimeout(req.getReadTimeout());
		// Caller headers are set after these two lines, so a header with the same name replaces
		// Connection or Content-Type.
		conn.setRequestProperty("Connection", "close");
		conn.setRequestProperty("Content-Type", req.getContentType());
		HashMap<String, String> headers = req.getHeaders();
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		switch (req.getMethod()) {
		case 0: { // GET
			conn.setRequestMethod("GET");
		}
		break;
		case 1: { // POST
			conn.setRequestMethod("POST");
			byte[] body = req.encodeBody();
			// A POST with neither a body nor params is sent without a request body.
			if (body != null) {
				conn.setDoOutput(true);
				// try-with-resources closes the stream; if the write fails, the connection is
				// disconnected before the exception is rethrown.
				try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
					out.write(body);
				} catch (IOException e) {
					conn.disconnect();
					throw e;
				}
			}
		}
		break;
		default: {
			// Any method value other than 0 or 1 throws before the response is read.
			throw new IllegalStateException("Unknown method type.");
		}
		}
		return HttpResponse.readResponse(conn);
	}
}
