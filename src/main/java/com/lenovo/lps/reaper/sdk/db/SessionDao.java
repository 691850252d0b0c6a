/*
 * Maps Session objects to and from the SESSION table through greenDAO's AbstractDao. createTable
 * and dropTable manage the schema. bindValues writes an entity into statement slots 1 to 6, and
 * readEntity reads cursor columns offset+0 to offset+5 back. The Properties ordinals, the CREATE
 * TABLE columns, the bind indexes and the cursor offsets must therefore keep the same order. The
 * id is the key: it is left unbound when null and is filled in from the row id after an insert.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SESSION".
 */
public class SessionDao extends AbstractDao<Session, Long> {

	public static final String TABLENAME = "SESSION";

	/**
	 * Properties of entity Session.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinals 0 to 5 match the cursor offsets used in readEntity; only Id is the primary key,
		 * and it maps to the column _id.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property SessionId = new Property(1, int.class, "sessionId", false, "SESSION_ID");
		public final static Property FirstView = new Property(2, long.class, "firstView", false, "FIRST_VIEW");
		public final static Property PreviousView = new Property(3, long.class, "previousView", false, "PREVIOUS_VIEW");
		public final static Property CurrentView = new Property(4, long.class, "currentView", false, "CURRENT_VIEW");
		public final static Property Visits = new Property(5, int.class, "visits", false, "VISITS");
	}

	public SessionDao(DaoConfig config) {
		super(config);
	}

	public SessionDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "SESSION" (...),
		// so calling it when the table already exists does nothing instead of failing.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		db.execSQL("CREATE TABLE " + constraint + "\"SESSION\" (" + //
				"\"_id\" INTEGER PRIMARY KEY ," + //
				"\"SESSION_ID\" INTEGER NOT NULL ," + //
				"\"FIRST_VIEW\" INTEGER NOT NULL ," + //
				"\"PREVIOUS_VIEW\" INTEGER NOT NULL ," + //
				"\"CURRENT_VIEW\" INTEGER NOT NULL ," + //
				"\"VISITS\" INTEGER NOT NULL);");
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SESSION\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, Session entity) {
		// Clearing first makes slot 1 NULL when the id is null, rather than a value left over from
		// an earlier bind on the same statement.
		stmt.clearBindings();

		Long id = entity.getId();
		// A NULL in slot 1 lets SQLite pick the INTEGER PRIMARY KEY itself.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		stmt.bindLong(2, entity.getSessionId());
		stmt.bindLong(3, entity.getFirstView());
		stmt.bindLong(4, entity.getPreviousView());
		stmt.bindLong(5, entity.getCurrentView());
		stmt.bindLong(6, entity.getVisits());
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, Session entity) {
		bindValues(new StandardDatabaseStatement(stmt), entity);
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Column offset+0 is _id; a NULL there gives a null key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Session readEntity(Cursor cursor, int offset) {
		Session entity = new Session();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Session entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		// These columns are NOT NULL in the table, so they are read without null checks.
		entity.setSessionId(cursor.getInt(offset + 1));
		entity.setFirstView(cursor.getLong(offset + 2));
		entity.setPreviousView(cursor.getLong(offset + 3));
		entity.setCurrentView(cursor.getLong(offset + 4));
		entity.setVisits(cursor.getInt(offset + 5));
	}

	@Override
	protected final Long updateKeyAfterInsert(Session entity, long rowId) {
		// Stores the row id that SQLite assigned, so later updates and deletes by key find this
		// same row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Session entity) {
		// A null entity gives a null key instead of throwing.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasKey(Session entity) {
		return entity.getId() != null;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		return true;
	}
}
