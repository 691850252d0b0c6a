/*
 * Builds one DAO per table for a single greenDAO session over the shared database. Each DaoConfig
 * registered by DaoMaster is cloned before its identity scope is set, so each session gets its own
 * entity cache and the master's configs stay untouched. clear empties those caches, after which
 * entities are read fresh from the database.
 */
package com.lenovo.lps.reaper.sdk.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

	public final DaoConfig eventDaoConfig;
	public final DaoConfig sessionDaoConfig;
	public final DaoConfig analysisDaoConfig;

	public final EventDao eventDao;
	public final SessionDao sessionDao;
	public final AnalysisDao analysisDao;

	public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
			daoConfigMap) {
		super(db);

		// The config map holds one entry per class registered in the DaoMaster constructor; a DAO
		// class missing there would make get return null here.
		eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
		eventDaoConfig.initIdentityScope(type);

		sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
		sessionDaoConfig.initIdentityScope(type);

		analysisDaoConfig = daoConfigMap.get(AnalysisDao.class).clone();
		analysisDaoConfig.initIdentityScope(type);

		eventDao = new EventDao(eventDaoConfig, this);
		sessionDao = new SessionDao(sessionDaoConfig, this);
		analysisDao = new AnalysisDao(analysisDaoConfig, this);

		// Registration lets generic session calls, such as insert(entity), find the right DAO from
		// the entity's class.
		registerDao(Event.class, eventDao);
		registerDao(Session.class, sessionDao);
		registerDao(Analysis.class, analysisDao);
	}

	public void clear() {
		// Only the in-memory caches are emptied; no database rows change.
		eventDaoConfig.clearIdentityScope();
		sessionDaoConfig.clearIdentityScope();
		analysisDaoConfig.clearIdentityScope();
	}

	public EventDao getEventDao() {
		return eventDao;
	}

	public SessionDao getSessionDao() {
		return sessionDao;
	}

	public AnalysisDao getAnalysisDao() {
		return analysisDao;
	}
}
