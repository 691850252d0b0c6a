/*
 * Reads a file line by line as UTF-8 and joins the lines with '\n', giving "" when the file cannot
 * be opened.
 */
package com.alipay.security.mobile.module.a;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * 读取 log 文件
 */
public final class b {

	// 目录 dir 下文件 name 的全部内容，读不到时为空串
	public static String a(String dir, String name) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir, name)), "UTF-8"));
			String line;
			// Every line gets a trailing '\n', so "\r\n" endings come out as "\n"; a failure
			// mid-read returns the lines read so far.
			while ((line = reader.readLine()) != null)
				sb.append(line).append('\n');
		} catch (Exception e) {
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
			}
		}
		return sb.toString();
	}
}
