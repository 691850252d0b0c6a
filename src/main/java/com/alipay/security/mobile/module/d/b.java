package com.alipay.security.mobile.module.d;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class b {
	public File a = null;
	public com.alipay.security.mobile.module.http.v2.a b_3 = null;

	/**
	 * Constructor use for upload & delete log.
	 * @param logDir log directory
	 */
	public b(String logDir, com.alipay.security.mobile.module.http.v2.a uploader){
		this.a = new File(logDir);	
		this.b_3 = uploader;
	}
	
	public final void a(){
		new Thread(new c(this)).start();
	}
	
	/**
	 * 在这里的任务主要是删除已经过期或者不需要的 log 文件
	 * @throws JSONException 
	 */
	public static void a(b cleaner) throws JSONException{
		cleaner.b();
	}
	
	public static String a(String log){
		JSONObject json = new JSONObject();
		try {
			json.put("type", "");
			json.put("error", log);
		} catch (Exception e) {
			return "";
		}
		return json.toString();
	}

	
	// 上传最近的 log 文件，并删除旧的 log 文件
	private synchronized void b() throws JSONException {
		// 当文件目录都不存在，不需要再删除
		if (a == null || !a.exists() || !a.isDirectory() || a.list().length == 0) 
			return;
		// 目标文件
		String targetFile = null;
		// 排序后的文件数组
		List<String> sortedFiles = new ArrayList<String>();
		for (String sub : a.list()) {
			sortedFiles.add(sub);
		}
		// 按照文件名升序
		Collections.sort(sortedFiles);
		// 默认取最后一个文件
		targetFile = sortedFiles.get(sortedFiles.size() - 1);
		/**
		 * 系统日志 文件清理规则
		 * 1、当前天的文件始终不在清理的范围内
		 * 2、过期的文件清理，不包括当前天的文件
		 */
		int maxCount = sortedFiles.size();
		
		// 判断最后一个文件是否为当前天的文件
		Date now = Calendar.getInstance().getTime();
		SimpleDateFormat sfd = new SimpleDateFormat("");
		String currFile = sfd.format(now) + ".log";
		if(targetFile.equals(currFile)){
			// 判断是否存在小于2的情况，小于2时，只有一个当前日志，不需要上传
			if(sortedFiles.size() < 2)
				return;
			else{
				targetFile = sortedFiles.get(sortedFiles.size() - 2);
				maxCount--;
			}
		}
		// 1、构建 error 上传的内容
		String error = a(com.alipay.security.mobile.module.a.b.a(a.getAbsolutePath(), targetFile));
		// 2、上传失败时保留目标文件
		if(!b_3.a(error))
			maxCount--;
		// 3、删除 error 文件
		for (int i = 0; i < maxCount; i++) {
			String log = sortedFiles.get(i);
			File file = new File(a, log);
			file.delete();
		}
	}
}
