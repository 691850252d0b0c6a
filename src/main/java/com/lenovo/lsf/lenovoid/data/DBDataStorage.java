package com.lenovo.lsf.lenovoid.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.lsf.lenovoid.utility.AccountUtils;
import com.lenovo.lsf.lenovoid.utility.CryptoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * The account database of the SDK: signed-in accounts and their service tickets (the tables
 * DBDataStorage2 reads), each user's values (user id, ticket-granting ticket and its times, ...),
 * common values (who logged in last and from where) and the history of login names.
 * Names, tickets and values are stored encrypted with CryptoUtil; keys, realms and account types
 * are stored as they are.
 */
public class DBDataStorage
{
  private static final String TAG = "DBDataStorage";
  private static final Object LOCK = new Object();

  public static class DatabaseHelper extends SQLiteOpenHelper
  {
    public DatabaseHelper(Context context)
    {
      super(context, "lenovoid.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
      db.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, type TEXT NOT NULL, UNIQUE(name, type))");
      db.execSQL("CREATE TABLE authtokens (_id INTEGER PRIMARY KEY AUTOINCREMENT, accounts_id INTEGER NOT NULL, type TEXT NOT NULL, authtoken TEXT, authtokenTtl TEXT, authtokenTime TEXT, UNIQUE(accounts_id, type))");
      db.execSQL("CREATE TABLE authtokens_sso (_id INTEGER PRIMARY KEY AUTOINCREMENT, accounts_name TEXT NOT NULL, type TEXT NOT NULL, authtoken TEXT, UNIQUE(accounts_name, type))");
      db.execSQL("CREATE TABLE userdata (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, key TEXT NOT NULL, value TEXT, UNIQUE(name, key))");
      db.execSQL("CREATE TABLE commondata (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL UNIQUE, value TEXT)");
      db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
  }

  /** The value stored under key for everyone, or null. */
  public static String getCommonData(Context context, String key)
  {
    return readOne(context, "commondata", "value", "key = ?", new String[] { key });
  }

  public static boolean setCommonData(Context context, String key, String value)
  {
    ContentValues values = new ContentValues();
    values.put("key", key);
    values.put("value", CryptoUtil.encrypt(value, context));
    return replace(context, "commondata", values);
  }

  /** Names of the signed-in accounts of this app's account type; empty when there are none. */
  public static String[] getAccountNames(Context context)
  {
    List<String> names = readAll(context, "accounts", "name", "type = ?", new String[] { AccountUtils.getAccountType(context) }, "_id");
    return names.toArray(new String[names.size()]);
  }

  /** Login names used before, the latest first. The list may be changed by the caller. */
  public static List<String> getHistory(Context context)
  {
    return readAll(context, "history", "name", null, null, "time DESC, _id DESC");
  }

  public static boolean recordHistory(Context context, String name)
  {
    ContentValues values = new ContentValues();
    values.put("name", CryptoUtil.encrypt(name, context));
    values.put("time", System.currentTimeMillis());
    return replace(context, "history", values);
  }

  /** Adds the account unless it is there already; true when it is there afterwards. */
  public static boolean addAccount(Context context, String name)
  {
    synchronized (LOCK)
    {
      if (accountId(context, name) != null) {
        return true;
      }
      ContentValues values = new ContentValues();
      values.put("name", CryptoUtil.encrypt(name, context));
      values.put("type", AccountUtils.getAccountType(context));
      return replace(context, "accounts", values);
    }
  }

  /** Stores the service ticket of realm for the account (added when missing), with its ttl and time. */
  public static boolean setAuthToken(Context context, String name, String realm, String token, String ttl, String time)
  {
    synchronized (LOCK)
    {
      if (!addAccount(context, name)) {
        return false;
      }
      ContentValues values = new ContentValues();
      values.put("accounts_id", accountId(context, name));
      values.put("type", realm);
      values.put("authtoken", CryptoUtil.encrypt(token, context));
      values.put("authtokenTtl", CryptoUtil.encrypt(ttl, context));
      values.put("authtokenTime", CryptoUtil.encrypt(time, context));
      return replace(context, "authtokens", values);
    }
  }

  /** One column (authtoken, authtokenTtl or authtokenTime) of the account's ticket of realm. */
  public static String getAuthToken(Context context, String name, String realm, String column)
  {
    return DBDataStorage2.getInstance().getAuthToken(context, name, realm, column);
  }

  /** Forgets every service ticket of the account. */
  public static void removeAuthTokenByAccount(Context context, String name)
  {
    delete(context, "authtokens", "accounts_id=(select _id FROM accounts WHERE name=? AND type=?)",
        new String[] { CryptoUtil.encrypt(name, context), AccountUtils.getAccountType(context) });
  }

  /** The user's value under key, or null. */
  public static String getUserData(Context context, String key, String name)
  {
    return readOne(context, "userdata", "value", "name = ? and key = ?", new String[] { CryptoUtil.encrypt(name, context), key });
  }

  public static boolean setUserData(Context context, String key, String value, String name)
  {
    ContentValues values = new ContentValues();
    values.put("name", CryptoUtil.encrypt(name, context));
    values.put("key", key);
    values.put("value", CryptoUtil.encrypt(value, context));
    return replace(context, "userdata", values);
  }

  /** The user's location, kept with the user's other values. */
  public static boolean setLocation(Context context, String name, String location)
  {
    return setUserData(context, "location", location, name);
  }

  /** The user id (or another value stored once for everyone, such as "Userid"). */
  public static boolean setUserId(Context context, String key, String value)
  {
    return setCommonData(context, key, value);
  }

  public static boolean putMeta(Context context, String key, String value)
  {
    return setCommonData(context, key, value);
  }

  private static Long accountId(Context context, String name)
  {
    synchronized (LOCK)
    {
      SQLiteOpenHelper helper = new DatabaseHelper(context);
      Cursor cursor = null;
      try {
        cursor = helper.getReadableDatabase().query("accounts", new String[] { "_id" }, "name = ? and type = ?",
            new String[] { CryptoUtil.encrypt(name, context), AccountUtils.getAccountType(context) }, null, null, null);
        return cursor.moveToNext() ? cursor.getLong(0) : null;
      } catch (Exception e) {
        LogUtil2.error(TAG, "accountId", e);
        return null;
      } finally {
        if (cursor != null) {
          cursor.close();
        }
        helper.close();
      }
    }
  }

  private static String readOne(Context context, String table, String column, String where, String[] args)
  {
    synchronized (LOCK)
    {
      SQLiteOpenHelper helper = new DatabaseHelper(context);
      Cursor cursor = null;
      try {
        cursor = helper.getReadableDatabase().query(table, new String[] { column }, where, args, null, null, null);
        return cursor.moveToNext() ? CryptoUtil.decrypt(cursor.getString(0), context) : null;
      } catch (Exception e) {
        LogUtil2.error(TAG, "read " + table, e);
        return null;
      } finally {
        if (cursor != null) {
          cursor.close();
        }
        helper.close();
      }
    }
  }

  private static List<String> readAll(Context context, String table, String column, String where, String[] args, String order)
  {
    List<String> list = new ArrayList<String>();
    synchronized (LOCK)
    {
      SQLiteOpenHelper helper = new DatabaseHelper(context);
      Cursor cursor = null;
      try {
        cursor = helper.getReadableDatabase().query(table, new String[] { column }, where, args, null, null, order);
        while (cursor.moveToNext()) {
          list.add(CryptoUtil.decrypt(cursor.getString(0), context));
        }
      } catch (Exception e) {
        LogUtil2.error(TAG, "read " + table, e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
        helper.close();
      }
    }
    return list;
  }

  /** Inserts the row, replacing the one with the same unique columns. */
  private static boolean replace(Context context, String table, ContentValues values)
  {
    synchronized (LOCK)
    {
      SQLiteOpenHelper helper = new DatabaseHelper(context);
      try {
        return helper.getWritableDatabase().replace(table, null, values) != -1;
      } catch (Exception e) {
        LogUtil2.error(TAG, "write " + table, e);
        return false;
      } finally {
        helper.close();
      }
    }
  }

  private static void delete(Context context, String table, String where, String[] args)
  {
    synchronized (LOCK)
    {
      SQLiteOpenHelper helper = new DatabaseHelper(context);
      try {
        helper.getWritableDatabase().delete(table, where, args);
      } catch (Exception e) {
        LogUtil2.error(TAG, "delete " + table, e);
      } finally {
        helper.close();
      }
    }
  }
}
