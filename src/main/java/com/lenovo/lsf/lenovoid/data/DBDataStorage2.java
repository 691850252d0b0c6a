/*
 * Account storage behind one lazily created shared instance, split between the system
 * AccountManager and the SQLite database opened through DBDataStorage.DatabaseHelper. Several
 * methods only forward to static DBDataStorage methods, sometimes under a different name. User
 * data lives in AccountManager under keys formed as prefix + "#" + key and is handled only for a
 * single accepted prefix. Token reads and the delete encrypt the lookup value with CryptoUtil
 * before querying, since stored values are compared in encrypted form, and reads decrypt the
 * column found. Whether names and user data come from AccountManager or the database depends on
 * the calling package and on whether an account exists.
 */
package com.lenovo.lsf.lenovoid.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.auth2.AccountUtil;
import com.lenovo.lsf.lenovoid.utility.CryptoUtil;
import com.lenovo.lsf.lenovoid.utility.LogUtil2;
import com.lenovo.lsf.lenovoid.utility.AccountUtils;

public class DBDataStorage2
{
  public static DBDataStorage2 instance;

  /**
   * Synchronized so concurrent first calls create only one instance.
   */
  public static synchronized DBDataStorage2 getInstance()
  {
    if (instance == null)
    {
      instance = new DBDataStorage2();
    }
    return instance;
  }

  public void clearData(Context paramContext, String paramString)
  {
    DBDataStorage.removeAuthTokenByAccount(paramContext, paramString);
  }

  public void putData(Context paramContext, String paramString1, String paramString2)
  {
    // Forwards to DBDataStorage.setLocation.
    DBDataStorage.setLocation(paramContext, paramString1, paramString2);
  }

  public void putSetting(Context paramContext, String paramString1, String paramString2)
  {
    DBDataStorage.setUserId(paramContext, paramString1, paramString2);
  }

  public void removeData(Context paramContext, String paramString1, String paramString2)
  {
    // Forwards to DBDataStorage.putMeta; nothing is removed here.
    DBDataStorage.putMeta(paramContext, paramString1, paramString2);
  }

  public void putAuthToken(Context paramContext, String paramString1, String paramString2, String paramString3)
  {
    DBDataStorage.setUserData(paramContext, paramString1, paramString2, paramString3);
  }

  /**
   * Returns null for any other prefix. A null account is resolved by the configured account type;
   * failures from AccountManager are swallowed and give null. Example: key "Userid" is read as the
   * prefix followed by "#Userid".
   */
  public String getAccountUserData(Context paramContext, String prefix, String key, Account account)
  {
    String value = null;
    try {
      if ("LenovoUser".equals(prefix))
      {
        String userDataKey = prefix + "#" + key;
        try
        {
          if (account == null)
          {
            account = AccountUtil.getAccountByType(paramContext, AccountUtils.getAccountType(paramContext));
          }
          AccountManager localAccountManager = AccountManager.get(paramContext);
          value = localAccountManager.getUserData(account, userDataKey);
        }
        catch (Exception localException2)
        {
        }
      }
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
    }
    return value;
  }

  public boolean containsData(Context paramContext, String paramString)
  {
    // Forwards to DBDataStorage.addAccount and returns its result.
    return DBDataStorage.addAccount(paramContext, paramString);
  }

  public boolean saveData(Context paramContext, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5)
  {
    return DBDataStorage.setAuthToken(paramContext, paramString1, paramString2, paramString3, paramString4, paramString5);
  }

  /**
   * Returns true for the accepted prefix even when account is null, so no AccountManager write
   * happened, or when that write failed; other prefixes return false.
   */
  public boolean saveAccountUserData(Context paramContext, String prefix, String key, String value, Account account)
  {
    try {
      if ("LenovoUser".equals(prefix))
      {
        String userDataKey = prefix + "#" + key;
        if (account != null) {
          try
          {
            AccountManager localAccountManager = AccountManager.get(paramContext);
            localAccountManager.setUserData(account, userDataKey, value);
          }
          catch (Exception localException1)
          {
            localException1.printStackTrace();
          }
        }

        // The user id is also mirrored into the database through DBDataStorage.setUserId, whatever
        // happened with AccountManager.
        if ("Userid".equals(key))
        {
          DBDataStorage.setUserId(paramContext, key, value);
        }
        return true;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return false;
  }

  /**
   * Returns the named column from the first matching SSO token row, decrypted.
   * Returns null when no row matches or any step fails.
   */
  public String getSsoAuthToken(Context paramContext, String name, String realm, String column)
  {
    String token = null;
    SQLiteDatabase localSQLiteDatabase = null;
    Cursor localCursor = null;
    SQLiteOpenHelper localSQLiteOpenHelper = null;
    try {
      String[] columns = null;

      // Names are stored encrypted, so the lookup value must be encrypted the same way to match.
      name = CryptoUtil.encrypt(name, paramContext);

      localSQLiteOpenHelper = new DBDataStorage.DatabaseHelper(paramContext);

      localSQLiteDatabase = localSQLiteOpenHelper.getReadableDatabase();
      columns = new String[] { column };
      localCursor = localSQLiteDatabase.query("authtokens_sso", columns, "type = ? and accounts_name = ?", new String[] { realm, name }, null, null, null);

      // Only the first matching row is used.
      if ((localCursor != null) && (localCursor.moveToNext()))
      {
        token = localCursor.getString(0);

        token = CryptoUtil.decrypt(token, paramContext);
      }
    }
    catch (Exception localException) {
      localException.printStackTrace();
    }
    finally
    {
      // Cursor, database and helper are closed in that order, each in its own try, so one failed
      // close does not skip the rest.
      if (localCursor != null)
      {
        try {
          localCursor.close();
        }
        catch (Exception localException) {
        }
      }
      if (localSQLiteDatabase != null)
      {
        try {
          localSQLiteDatabase.close();
        }
        catch (Exception localException) {
        }
      }
      if (localSQLiteOpenHelper != null)
      {
        try {
          localSQLiteOpenHelper.close();
        }
        catch (Exception localException) {
        }
      }
    }
    return token;
  }

  public boolean removeAccountUserData(Context paramContext, String prefix, String key, Account account)
  {
    boolean removed = false;
    try
    {
      // The existence check may resolve a null account by type, but clearing below uses the
      // account as passed; with a null account, removed still becomes true while nothing is
      // cleared.
      String value = getAccountUserData(paramContext, prefix, key, account);
      if ((value != null) && ("LenovoUser".equals(prefix)))
      {
        String userDataKey = prefix + "#" + key;
        if (account != null) {
          try
          {
            AccountManager localAccountManager = AccountManager.get(paramContext);
            // Setting the value to null removes the entry from the account's user data.
            localAccountManager.setUserData(account, userDataKey, null);
          }
          catch (Exception localException1)
          {
            localException1.printStackTrace();
          }
        }

        removed = true;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return removed;
  }

  public String[] getAccountNames(Context context)
  {
      // Outside the named package, and with no account present, names come from the database
      // instead of AccountManager.
      if (!"com.lenovo.lsf.user".equals(context.getPackageName())
              && !AccountUtils.hasAccount(context)) {
          return DBDataStorage.getAccountNames(context);
      }

      AccountManager mAccountManager = AccountManager.get(context);

      String accountType = AccountUtils.getAccountType(context);

      Account[] lenovoAccounts = mAccountManager
              .getAccountsByType(accountType);

      String[] accountNames = null;
      if (lenovoAccounts != null && lenovoAccounts.length > 0) {
          int length = lenovoAccounts.length;

          accountNames = new String[length];

          int i = 0;
          for (Account account : lenovoAccounts) {
              accountNames[i++] = account.name;
          }
      }

      // Null, not an empty array, when AccountManager has no account of the type.
      return accountNames;
  }

  public String getUserData(Context paramContext, String key, String userName)
  {
    // Only the named package reads AccountManager first; a null or empty value there falls back to
    // the database.
    if ("com.lenovo.lsf.user".equals(paramContext.getPackageName()))
    {
      String value = getAccountUserData(paramContext, "LenovoUser", key
              , AccountUtil.getAccountByName(paramContext, userName));
      if (!TextUtils.isEmpty(value)) {
        return value;
      }
    }
    return DBDataStorage.getUserData(paramContext, key, userName);
  }

  public String getAuthToken(Context context, String name, String realm, String column)
  {
    String token = null;
    SQLiteDatabase localSQLiteDatabase = null;
    Cursor localCursor = null;
    SQLiteOpenHelper localSQLiteOpenHelper = null;
    try {
      String[] columns = null;
      name = CryptoUtil.encrypt(name, context);
      localSQLiteOpenHelper = new DBDataStorage.DatabaseHelper(context);
      localSQLiteDatabase = localSQLiteOpenHelper.getReadableDatabase();

      columns = new String[] { column };
      // The subquery finds the account row by encrypted name and the configured account type, then
      // the token of the given realm type for that account.
      localCursor = localSQLiteDatabase.query("authtokens", columns, "type = ? and accounts_id=(select _id FROM accounts WHERE name=? AND type=?)", new String[] { realm, name, AccountUtils.getAccountType(context) }, null, null, null);

      if ((localCursor != null) && (localCursor.moveToNext()))
      {
        token = localCursor.getString(0);
        token = CryptoUtil.decrypt(token, context);
      }
    }
    catch (Exception localException) {
      localException.printStackTrace();
    }
    finally {
      if (localCursor != null)
      {
        try {
          localCursor.close();
        }
        catch (Exception localException) {
        }
      }
      if (localSQLiteDatabase != null)
      {
        try {
          localSQLiteDatabase.close();
        }
        catch (Exception localException) {
        }
      }
      if (localSQLiteOpenHelper != null)
      {
        try {
          localSQLiteOpenHelper.close();
        }
        catch (Exception localException) {
        }
      }
    }
    return token;
  }

  /**
   * sso selects the "authtokens_sso" table instead of "authtokens".
   */
  public void deleteAuthToken(Context paramContext, String token, boolean sso)
  {
    LogUtil2.debug("DBDataStorage", "deleteAuthToken()");

    SQLiteDatabase localSQLiteDatabase = null;
    SQLiteOpenHelper localSQLiteOpenHelper = null;
    try {
      // If encryption returns null, the where clause and arguments are null and delete removes
      // every row of the chosen table.
      token = CryptoUtil.encrypt(token, paramContext);

      localSQLiteOpenHelper = new DBDataStorage.DatabaseHelper(paramContext);
      localSQLiteDatabase = localSQLiteOpenHelper.getWritableDatabase();

      localSQLiteDatabase.beginTransaction();

      localSQLiteDatabase.delete(sso ? "authtokens_sso" : "authtokens", token != null ? "authtoken= ?" : null , token != null ? new String[] { token } : null);

      // Reached only when delete did not throw; endTransaction in the finally block commits only
      // after this call, otherwise it rolls the delete back.
      localSQLiteDatabase.setTransactionSuccessful();
    }
    catch (Exception localException) {
      localException.printStackTrace();
    }
    finally
    {
      if (localSQLiteDatabase != null)
      {
        try
        {
          localSQLiteDatabase.endTransaction();
        }
        catch (Exception localException) {
          localException.printStackTrace();
        }
      }
      if (localSQLiteDatabase != null)
      {
        try {
          localSQLiteDatabase.close();
        }
        catch (Exception localException) {
          localException.printStackTrace();
        }
      }
      if (localSQLiteOpenHelper != null)
      {
        try {
          localSQLiteOpenHelper.close();
        }
        catch (Exception localException) {
          localException.printStackTrace();
        }
      }
    }
  }
}
