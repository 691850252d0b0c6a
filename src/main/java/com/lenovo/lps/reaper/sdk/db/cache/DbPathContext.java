/*
 * Redirects the SQLite database files that the Android helpers open into a directory the caller
 * chooses. When basePath is set, getDatabasePath builds the file as basePath plus the name, first
 * creating the directory and an empty file, and both openOrCreateDatabase overloads open that file
 * directly. When basePath is null, every call falls back to the wrapped context. setBasePath must
 * run before a database is opened, because each call reads basePath.
 */
package com.lenovo.lps.reaper.sdk.db.cache;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 用于管理SD卡上的数据库
 */
public class DbPathContext extends ContextWrapper {
	public String basePath;
	
	public DbPathContext(Context base) {
		super(base);
	}
	
	/**
	 * 设置数据库文件的基础路径，必须在创建数据库前调用
	 */
	public void setBasePath(String path) {
		this.basePath = path;
	}
	
	@Override
	public File getDatabasePath(String name) {
		File f = null;
		if (basePath == null) {
			f = super.getDatabasePath(name);
		} else {
			// Storage outside the app's private /data/data/ tree is used only while external
			// storage is mounted; otherwise the method logs and returns null.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || basePath.startsWith("/data/data/")) {
				File baseDir = new File(basePath);
				if (!baseDir.exists()) {
					// mkdir creates only the last directory level, so the parent directories must
					// already exist.
					baseDir.mkdir();
				}
				// Plain concatenation, so basePath needs a trailing separator: "/sdcard/x/" +
				// "a.db" gives "/sdcard/x/a.db", but "/sdcard/x" would give "/sdcard/xa.db".
				String path = basePath + name;
				File dbFile = new File(path);
				boolean exists = false;
				if (!dbFile.exists()) {
					try {
						exists = dbFile.createNewFile();
					} catch (IOException e) {
						// do nothing
					}
				} else {
					exists = true;
				}
				// If the file could not be created, f stays null and the method returns null.
				if (exists) {
					f = dbFile;
				}
			} else {
				Log.e("SD卡管理：","SD卡不存在，请加载SD卡");
			}
		}
		return f;
	}
	
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name,
			int mode, SQLiteDatabase.CursorFactory factory) {
		if (basePath == null) {
			return super.openOrCreateDatabase(name, mode, factory);
		} else {
			File f = getDatabasePath(name);
			// In this branch the mode and factory arguments are not passed on, and the file is
			// opened with a null cursor factory.
			return SQLiteDatabase.openOrCreateDatabase(f, null);
		}
	}
	
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name,
			int mode, SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler) {
		if (basePath == null) {
			return super.openOrCreateDatabase(name, mode, factory, errorHandler);
		} else {
			File f = getDatabasePath(name);
			return SQLiteDatabase.openOrCreateDatabase(f, null);
		}
	}
}
