/*
 * Opens the analytics database. On any schema version change it drops all three tables and
 * recreates them, which discards every stored event, session and analysis row.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import org.greenrobot.greendao.database.Database;

/**
 * 打开统计数据库；表结构变化时删表重建
 */
public class DbOpenHelper extends DaoMaster.OpenHelper {

	public DbOpenHelper(Context context, String name, CursorFactory factory) {
		super(context, name, factory);
	}

	@Override
	public void onUpgrade(Database db, int oldVersion, int newVersion) {
		DaoMaster.dropAllTables(db, true);
		onCreate(db);
	}
}
