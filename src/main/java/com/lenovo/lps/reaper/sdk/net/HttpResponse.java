/*
 * Reads an HTTP response into a status code and a decoded string body. readResponse copies the
 * whole stream into memory and decodes it with the charset named in Content-Type. In a finally
 * block it closes both streams and disconnects.
 */
package com.lenovo.lps.reaper.sdk.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * http响应报文
 */
public class HttpResponse {
	
	/**
	 * Stays -1 when the connection reports no valid status code, and the body then stays null.
	 */
	public int responseCode = -1; 
	public String body = null;
	
	/**
	 * Example: "application/json; charset=UTF-8" gives "UTF-8". Only the parts after the first ';'
	 * are checked, the name match is case-sensitive, and a null type or no charset gives
	 * ISO-8859-1.
	 */
	public static String parseCharset(String type) { //Content-Type: application/json; charset=UTF-8
		if(type != null) {
			String[] vs = type.split(";");
			for(int i=1;i<vs.length;i++) {
				String[] ps = vs[i].trim().split("=");
				if(ps.length==2 && ps[0].equals("charset")) {
					return ps[1];
				}
			}
		}
		return "ISO-8859-1";
	}

	/**
	 * http响应体 字符串形式
	 */
	public String getBody() {
		return body;
	}
	
	/**
	 * 返回码
	 */
	public int getResponseCode() {
		return responseCode;
	}
	
	public static HttpResponse readResponse(HttpURLConnection conn) throws IOException {
		HttpResponse rsp = new HttpResponse();
		ByteArrayOutputStream baos = null;
        BufferedInputStream bis = null;
		try {
			// The early return still runs the finally block, so the connection is disconnected.
			if (conn.getResponseCode()==-1) {
				return rsp;
			}
			rsp.responseCode = conn.getResponseCode();
			int contentLength = conn.getContentLength();
			// An unknown length, as with a chunked response, is read until the stream ends.
			if (contentLength == -1) {
				contentLength = 1024;
			}
			// The length only sizes the buffer at the start; the loop below reads the whole stream
			// whatever the length says.
			baos = new ByteArrayOutputStream(contentLength);
			bis = new BufferedInputStream(conn.getInputStream());
			byte[] buffer = new byte[1024];
			int current = 0;
			while((current = bis.read(buffer)) != -1) {
				baos.write(buffer, 0, current);
			}
			// 将响应体按响应的字符集转换为字符串保存
			rsp.body = baos.toString(parseCharset(conn.getContentType()));
		} catch(UnsupportedEncodingException e) {
			// If the charset name is not supported, the bytes are decoded with the platform
			// default charset instead.
			if (baos != null) {
				rsp.body = baos.toString();
			}
		} finally {
			if (baos != null) {
				baos.close();
			}
			if (bis != null) {
				bis.close();
			}
			conn.disconnect();
		}
		return rsp;
	}
}
