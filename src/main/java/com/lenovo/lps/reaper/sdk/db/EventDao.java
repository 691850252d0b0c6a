/*
 * Maps Event objects to the 20-column EVENT table for greenDAO. Properties, createTable,
 * bindValues and readEntity all use the same column order. Bind indexes run one-based from 1 to
 * 20, and cursor offsets run zero-based from offset+0 to offset+19. Adding or moving a field
 * therefore means changing all four together, plus SCHEMA_VERSION so that DbOpenHelper recreates
 * the table. ParamMap is the only field that is neither a primitive nor a String; it is written as
 * JSON text through ParamMapConverter and parsed back on read.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "EVENT".
 */
public class EventDao extends AbstractDao<Event, Long> {

	public static final String TABLENAME = "EVENT";

	/**
	 * Properties of entity Event.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * The first argument is the column position and matches the cursor offsets in readEntity;
		 * true marks _id as the primary key.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Category = new Property(1, String.class, "category", false, "CATEGORY");
		public final static Property Action = new Property(2, String.class, "action", false, "ACTION");
		public final static Property Label = new Property(3, String.class, "label", false, "LABEL");
		public final static Property Value = new Property(4, int.class, "value", false, "VALUE");
		public final static Property Prio = new Property(5, int.class, "prio", false, "PRIO");
		public final static Property Time = new Property(6, long.class, "time", false, "TIME");
		public final static Property UserId = new Property(7, String.class, "userId", false, "USER_ID");
		/**
		 * Declared as String because the column holds the converted JSON text, not the ParamMap
		 * object.
		 */
		public final static Property ParamMap = new Property(8, String.class, "paramMap", false, "PARAM_MAP");
		public final static Property SessionId = new Property(9, int.class, "sessionId", false, "SESSION_ID");
		public final static Property SessionTimeFirst = new Property(10, long.class, "sessionTimeFirst", false, "SESSION_TIME_FIRST");
		public final static Property SessionTimePre = new Property(11, long.class, "sessionTimePre", false, "SESSION_TIME_PRE");
		public final static Property SessionTimeCur = new Property(12, long.class, "sessionTimeCur", false, "SESSION_TIME_CUR");
		public final static Property Visits = new Property(13, int.class, "visits", false, "VISITS");
		public final static Property NetworkStatus = new Property(14, String.class, "networkStatus", false, "NETWORK_STATUS");
		public final static Property NetSubType = new Property(15, String.class, "netSubType", false, "NET_SUB_TYPE");
		public final static Property AppChannel = new Property(16, String.class, "appChannel", false, "APP_CHANNEL");
		public final static Property AppVersionCode = new Property(17, int.class, "appVersionCode", false, "APP_VERSION_CODE");
		public final static Property AppVersionName = new Property(18, String.class, "appVersionName", false, "APP_VERSION_NAME");
		public final static Property RandomVal = new Property(19, int.class, "randomVal", false, "RANDOM_VAL");
	}

	/**
	 * The converter only uses the static Gson instance, so sharing this one object across reads
	 * and writes holds no per-call state.
	 */
	public final ParamMapConverter paramMapConverter = new ParamMapConverter();

	public EventDao(DaoConfig config) {
		super(config);
	}

	public EventDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		// The INTEGER NOT NULL columns back Java primitives, which cannot be null. The TEXT
		// columns and _id accept NULL, and a null _id lets SQLite assign the rowid.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		db.execSQL("CREATE TABLE " + constraint + "\"EVENT\" (" + //
				"\"_id\" INTEGER PRIMARY KEY ," + //
				"\"CATEGORY\" TEXT ," + //
				"\"ACTION\" TEXT ," + //
				"\"LABEL\" TEXT ," + //
				"\"VALUE\" INTEGER NOT NULL ," + //
				"\"PRIO\" INTEGER NOT NULL ," + //
				"\"TIME\" INTEGER NOT NULL ," + //
				"\"USER_ID\" TEXT ," + //
				"\"PARAM_MAP\" TEXT ," + //
				"\"SESSION_ID\" INTEGER NOT NULL ," + //
				"\"SESSION_TIME_FIRST\" INTEGER NOT NULL ," + //
				"\"SESSION_TIME_PRE\" INTEGER NOT NULL ," + //
				"\"SESSION_TIME_CUR\" INTEGER NOT NULL ," + //
				"\"VISITS\" INTEGER NOT NULL ," + //
				"\"NETWORK_STATUS\" TEXT ," + //
				"\"NET_SUB_TYPE\" TEXT ," + //
				"\"APP_CHANNEL\" TEXT ," + //
				"\"APP_VERSION_CODE\" INTEGER NOT NULL ," + //
				"\"APP_VERSION_NAME\" TEXT ," + //
				"\"RANDOM_VAL\" INTEGER NOT NULL);");
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, Event entity) {
		// Clearing first matters because statements are reused: an unbound nullable column must be
		// NULL, not the previous event's value.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// A null id is left unbound, so the insert gets a fresh rowid.
			stmt.bindLong(1, id);
		}

		String category = entity.getCategory();
		if (category != null) {
			stmt.bindString(2, category);
		}

		String action = entity.getAction();
		if (action != null) {
			stmt.bindString(3, action);
		}

		String label = entity.getLabel();
		if (label != null) {
			stmt.bindString(4, label);
		}
		// Primitives are always bound; for example, a value of 0 is written as 0, never as NULL.
		stmt.bindLong(5, entity.getValue());
		stmt.bindLong(6, entity.getPrio());
		stmt.bindLong(7, entity.getTime());

		String userId = entity.getUserId();
		if (userId != null) {
			stmt.bindString(8, userId);
		}

		ParamMap paramMap = entity.getParamMap();
		if (paramMap != null) {
			// Only a null ParamMap leaves the column NULL; an empty ParamMap still produces JSON
			// text with two empty maps.
			stmt.bindString(9, paramMapConverter.convertToDatabaseValue(paramMap));
		}
		stmt.bindLong(10, entity.getSessionId());
		stmt.bindLong(11, entity.getSessionTimeFirst());
		stmt.bindLong(12, entity.getSessionTimePre());
		stmt.bindLong(13, entity.getSessionTimeCur());
		stmt.bindLong(14, entity.getVisits());

		String networkStatus = entity.getNetworkStatus();
		if (networkStatus != null) {
			stmt.bindString(15, networkStatus);
		}

		String netSubType = entity.getNetSubType();
		if (netSubType != null) {
			stmt.bindString(16, netSubType);
		}

		String appChannel = entity.getAppChannel();
		if (appChannel != null) {
			stmt.bindString(17, appChannel);
		}
		stmt.bindLong(18, entity.getAppVersionCode());

		String appVersionName = entity.getAppVersionName();
		if (appVersionName != null) {
			stmt.bindString(19, appVersionName);
		}
		// Index 20 is the last column; it must match the twentieth column in createTable.
		stmt.bindLong(20, entity.getRandomVal());
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, Event entity) {
		// Wraps a raw SQLiteStatement so that both overloads share one binding routine.
		bindValues(new StandardDatabaseStatement(stmt), entity);
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Event readEntity(Cursor cursor, int offset) {
		Event entity = new Event();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Event entity, int offset) {
		// Nullable columns are checked with isNull before reading. The primitive columns are read
		// directly because their NOT NULL constraint guarantees a value.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setCategory(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setAction(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setLabel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setValue(cursor.getInt(offset + 4));
		entity.setPrio(cursor.getInt(offset + 5));
		entity.setTime(cursor.getLong(offset + 6));
		entity.setUserId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		// The stored JSON is parsed back with Gson; text that is not valid JSON for ParamMap makes
		// Gson throw here and fails the whole load.
		entity.setParamMap(cursor.isNull(offset + 8) ? null : paramMapConverter.convertToEntityProperty(cursor.getString(offset + 8)));
		entity.setSessionId(cursor.getInt(offset + 9));
		entity.setSessionTimeFirst(cursor.getLong(offset + 10));
		entity.setSessionTimePre(cursor.getLong(offset + 11));
		entity.setSessionTimeCur(cursor.getLong(offset + 12));
		entity.setVisits(cursor.getInt(offset + 13));
		entity.setNetworkStatus(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
		entity.setNetSubType(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
		entity.setAppChannel(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
		entity.setAppVersionCode(cursor.getInt(offset + 17));
		entity.setAppVersionName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
		// offset+19 is the last column; it matches bind index 20 in bindValues.
		entity.setRandomVal(cursor.getInt(offset + 19));
	}

	@Override
	protected final Long updateKeyAfterInsert(Event entity, long rowId) {
		// Copies the new rowid into the event, so later updates or deletes of the same object
		// address the inserted row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Event entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasKey(Event entity) {
		// Unlike getKey, this needs a non-null entity.
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		return true;
	}
}
