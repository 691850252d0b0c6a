/*
 * Persists events, the single session row and analysis results in a greenDAO-backed SQLite
 * database whose file is placed through DbPathContext. openDatabase must run first, because every
 * other method uses the DAOs it sets. updateSession advances the stored session and sets
 * sessionReady. insertEvents waits for that flag, then stamps each event with session, network and
 * app values and inserts the batch in one transaction. resetSessionReady clears the flag so that
 * later inserts wait for the next session update. Load methods return at most 300 rows.
 */
package com.lenovo.lps.reaper.sdk.db.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.AnalysisDao;
import com.lenovo.lps.reaper.sdk.db.DaoMaster;
import com.lenovo.lps.reaper.sdk.db.DaoSession;
import com.lenovo.lps.reaper.sdk.db.DbOpenHelper;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.EventDao;
import com.lenovo.lps.reaper.sdk.db.Session;
import com.lenovo.lps.reaper.sdk.db.SessionDao;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.deviceinfo.NetworkState;
import com.lenovo.lps.reaper.sdk.util.EventType;
import com.lenovo.lps.reaper.sdk.util.ReaperLog;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.query.LazyList;

import java.security.SecureRandom;
import java.util.List;

/**
 * 用数据库存储事件
 */
public class EventStorage {
	
	/**
	 * Counts one-second waits in insertEvents; it carries over between calls and is reset to zero
	 * when the wait gives up.
	 */
	public int retryCount = 0;
	public boolean sessionReady;
	public Session session;
	/**
	 * Constructed with the bytes of the current time written as decimal digits; it supplies each
	 * event's random value.
	 */
	public SecureRandom random = new SecureRandom(String.valueOf(System.currentTimeMillis()).getBytes());
	public DbPathContext pathContext;
	public DaoMaster daoMaster;
	public DaoSession daoSession;
	public SQLiteDatabase database;

	public EventDao eventDao;
	public SessionDao sessionDao;
	public AnalysisDao analysisDao;
	
	public EventStorage(Context context, String path) {
		this.pathContext = new DbPathContext(context);
		this.pathContext.setBasePath(path);
	}
	
	
	public AnalysisDao getAnalysisDao() {
		return analysisDao;
	}
	
	/**
	 * 打开数据库并初始化各DAO
	 */
    public void openDatabase() {
    	// A config flag picks the file name; either file goes under the same base path through
    	// pathContext.
    	String dbName = ConfigManager.getInstance().useAlternateDatabase() ? "shenqi_reaper.db" : "lenovo_reaper.db";
    	DbOpenHelper helper = new DbOpenHelper(pathContext, dbName, null);
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(new StandardDatabase(database));
        daoSession = daoMaster.newSession();
        eventDao = daoSession.getEventDao();
        sessionDao = daoSession.getSessionDao();
        analysisDao = daoSession.getAnalysisDao();
    }
	
	/**
	 * 保存事件，并更新session
	 */
	public void insertEvents(List<Event> events) {
		for (Event e : events) {
			// Waits in one-second steps until updateSession has marked the session ready.
			while (!sessionReady) {
				try {
					ReaperLog.debug("EventDbStorage", "waiting for session visits update.");
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					Log.e("EventDbStorage", "InterruptedException when waiting for session visits update.");
					// An interrupt restarts the count, and the increment below then makes it 1.
					retryCount = 0;
				}
				++retryCount;
				// After six waits (about 6 s) it gives up, marks the session ready and uses an
				// empty new Session. The rest of this batch and later batches then skip the wait.
				if (retryCount >= 6) { //最多等待约6s后接着处理事件
					retryCount = 0;
					sessionReady = true;
					session = new Session(); //使用新的session
					break;
				}
			}
			
			// A stamping failure is logged, and the event is still inserted with whichever fields
			// were already set.
			try {
				// nextInt(Integer.MAX_VALUE) yields 0 to Integer.MAX_VALUE - 1, so the value is
				// never negative.
				e.setRandomVal(random.nextInt(Integer.MAX_VALUE));
				e.setSessionId(session.getSessionId());
				e.setSessionTimeCur(session.getCurrentView());
				e.setSessionTimeFirst(session.getFirstView());
				e.setSessionTimePre(session.getPreviousView());
				e.setVisits(session.getVisits());
				e.setNetSubType(NetworkState.getNetworkSubtype());
				e.setNetworkStatus(NetworkState.getNetworkType());
				e.setAppChannel(ConfigManager.getInstance().getAppChannel());
				e.setAppVersionCode(ConfigManager.getInstance().getAppVersionCode());
				e.setAppVersionName(ConfigManager.getInstance().getAppVersionName());
			} catch (Exception ee) {
				// 任何异常都捕获住
				ReaperLog.log("EventDbStorage", ee.getMessage(), ee);
			}
		}
		// One transaction for the whole list; insertOrReplace overwrites any row with the same
		// key.
		eventDao.insertOrReplaceInTx(events);//使用事务方式插入
	}
	
	/**
	 * 获取保存的事件，最多300条
	 */
	public Event[] loadEvents() {
		List<Event> list = eventDao.queryBuilder().limit(300).list();
		Event[] r = new Event[list.size()];
		list.toArray(r);
		list.clear();
		return r;
	}

	/**
	 * 根据事件的优先级别获取事件，最多300条
	 */
	public Event[] loadEventsByPriority(EventType eventType) {
		// Priority is stored as the EventType ordinal, so reordering that enum changes which rows
		// match.
		List<Event> list = eventDao.queryBuilder().where(EventDao.Properties.Prio.eq(eventType.ordinal())).limit(300).list();
		Event[] r = new Event[list.size()];
		list.toArray(r);
		list.clear();
		return r;
	}

	/**
	 * 获取保存事件的总数
	 */
	public int countEvents() {
		LazyList lst = null;
		try {
			// Only the size is needed; the lazy list is closed in finally so its cursor is
			// released even when the query throws.
			lst = eventDao.queryBuilder().listLazy();
			return lst.size();
		} finally {
			if (lst != null && !lst.isClosed()) {
				lst.close();
			}
		}
	}
	
	/**
	 * 根据事件的优先级别获取事件数
	 */
	public int countEventsByPriority(EventType eventType) {
		LazyList lst = null;
		try {
			lst = eventDao.queryBuilder().where(EventDao.Properties.Prio.eq(eventType.ordinal())).listLazy();
			return lst.size();
		} finally {
			if (lst != null && !lst.isClosed()) {
				lst.close();
			}
		}
	}

	/**
	 * 删除数据
	 */
	public void deleteEvents(Event[] events) {
		eventDao.deleteInTx(events);
	}
	
	/**
	 * 删除解析后的统计结果
	 */
	public void deleteAnalyses(Analysis[] analyses) {
		analysisDao.deleteInTx(analyses);
	}

	/**
	 * 获取解析的结果，最多300条
	 */
	public Analysis[] loadAnalyses() {
		List<Analysis> list = analysisDao.queryBuilder().limit(300).list();
		Analysis[] r = new Analysis[list.size()];
		list.toArray(r);
		list.clear();
		return r;
	}

	/**
	 * 清空所有收集的数据
	 */
	public void clearAll() {
		// Emptying the session table means the next updateSession starts a fresh session with
		// visits 1.
		eventDao.deleteAll();
		sessionDao.deleteAll();
		analysisDao.deleteAll();
	}

	/**
	 * 获取解析结果的总数
	 */
	public int countAnalyses() {
		LazyList lst = null;
		try {
			lst = analysisDao.queryBuilder().listLazy();
			return lst.size();
		} finally {
			if (lst != null && !lst.isClosed()) {
				lst.close();
			}
		}
	}
	
	/**
	 * 更新session，更新页面访问相关信息，页面访问数，首次访问时间
	 * 上次访问时间和本地访问时间
	 */
	public void updateSession() {
		 LazyList rows = null;
		 try {
		 try {
			 rows = sessionDao.queryBuilder().listLazy();
			 Session row;
			 long now = System.currentTimeMillis();
			 // First visit: a new row keyed by the current time, with a session id made
			 // non-negative by masking the sign bit, all three view times set to now, and visits
			 // 1.
			 if (rows.size() <= 0) {
				 row = new Session();
				 row.setId(System.currentTimeMillis());
				 row.setSessionId(new SecureRandom().nextInt() & 0x7FFFFFFF);
				 row.setFirstView(now);
				 row.setPreviousView(now);
				 row.setCurrentView(now);
				 row.setVisits(1);
				 sessionDao.insertOrReplace(row);
			 } else {
				 // Later visits use only the first row. Example: current view 1000, visits 3 and
				 // now 5000 give previous view 1000, current view 5000 and visits 4.
				 row = (Session) rows.get(0);
				 row.setPreviousView(row.getCurrentView());
				 row.setCurrentView(now);
				 row.setVisits(row.getVisits()+1);
				 sessionDao.update(row);
			 }
			 session = row;
		 } catch (Exception e) {
			 ReaperLog.log("EventDbStorage", e.getMessage(), e);
		 }
		 } finally {
			 // Runs even when the update failed, so insertEvents does not wait on a failed update;
			 // session falls back to an empty Session if it was never set.
			 sessionReady = true;
			 if (rows != null && !rows.isClosed()) {
				 rows.close();
			 }
			 if (session == null) {
				 session = new Session();
			 }
		 }
	}
	
	/**
	 * 重置sessionReady属性
	 */
	public void resetSessionReady() {
		// After this call, insertEvents waits, for up to about 6 s, until updateSession runs
		// again.
		sessionReady = false;
	}
}
