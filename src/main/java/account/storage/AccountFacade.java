/*
 * Routes account reads and writes to one of three stores: system accounts through AccountManager
 * and AccountUtil, the DBDataStorage database, and SharedPreferences files through AccountPrefs.
 * Utility.isCalledByAPK decides which store supplies account names and user values. The prefix
 * passed to resolveUserValue and saveUserValue chooses between system-account user data and the
 * preferences cache. A system-prefix write also records a side entry in AccountPrefs for types
 * containing "st" or equal to "Userid". Most methods pass straight through, and the only state
 * held is the lazily created singleton.
 */
package account.storage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.game.utility.Utility;

import app.auth2.AccountNameChecker;
import app.auth2.AccountUtil;
import com.lenovo.lsf.lenovoid.data.DBDataStorage;

import java.util.List;

/**
 * 帐号对外接口。
 * 
 *
 */
public class AccountFacade {
	/**
	 * Public and mutable, so other code can replace or reset the object that getInstance hands
	 * out.
	 */
	public static AccountFacade instance = null;

	/**
	 * synchronized makes the null check and the creation one step, so threads calling at the same
	 * time for the first time share a single instance.
	 */
	public static synchronized AccountFacade getInstance() {
		if (instance == null) {
			instance = new AccountFacade();
		}
		return instance;
	}

	public String getCommonValue(Context context, String key) {
		return DBDataStorage.getCommonData(context, key);
	}
	
	
	
	/** 获取账号名列表 */
	public String[] getAccountNames(Context context) {
		// Names come from AccountManager accounts of the app's own type when called by the APK,
		// and from DBDataStorage otherwise. Returns null if the APK branch finds no accounts.
		String[] names = null;
		if (Utility.isCalledByAPK(context)) {
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.lenovo.lsf.account");
			if (accounts != null && accounts.length > 0) {
				names = new String[accounts.length];
				int index = 0;
				for (Account account : accounts) {
					names[index++] = account.name;
				}
			}
		} else {
			names = DBDataStorage.getAccountNames(context);
		}
		return names;
	}
	
	public String loadLdsValue(Context context, String key) {
		return AccountPrefs.loadLdsCache(context, key);
	}

	public boolean saveLdsValue(Context context, String key, String value) {
		return AccountPrefs.saveLdsCache(context, key, value);
	}

	/** 获取账号名列表 */
	public String[] getAllAccountNames(Context context) {
		// A null context returns null rather than an empty array.
		if (context == null) {
			return null;
		}
		// 历史纪录中的用户
		List<String> names = DBDataStorage.getHistory(context);
		// 系统账号
		Account[] accounts = AccountManager.get(context).getAccounts();
		if (accounts != null && accounts.length > 0) {
			for (Account account : accounts) {
				if (!"com.lenovo.lsf.account".equals(account.type)) {
					String name = account.name;
					if (!TextUtils.isEmpty(name) && !names.contains(name)) {
						if (AccountNameChecker.isEmail(name)) {
							names.add(name);
						} else if (AccountNameChecker.isPhoneNumber(name)) {
							names.add(name);
						}
					}
				}
			}
		}
		// The history list from DBDataStorage is extended in place, so it must not be null here;
		// its final size fixes the array length.
		return names.toArray(new String[names.size()]);
	}

	public boolean addAccount(Context context, String account) {
		return DBDataStorage.addAccount(context, account);
	}

	public boolean storeUserInfo(Context context, String account, String realm, String token, String ttl, String time) {
		return DBDataStorage.setAuthToken(context, account, realm, token, ttl, time);
	}

	public String getUserInfo(Context context, String account, String realm, String column) {
		return DBDataStorage.getAuthToken(context, account, realm, column);
	}
	
	public String getUserValue(Context context, String type, String username) {
		String value = null;
		// The username is turned into an Account by AccountUtil before the system lookup.
		if (Utility.isCalledByAPK(context)) {
			// The APK path reads system-account data for the last account first. An empty result
			// falls back to DBDataStorage.
			value = resolveUserValue(context, "LenovoUser", type, AccountUtil.getAccountByName(context, username));
			// TextUtils.isEmpty treats null and "" alike, so both fall through to the database
			// read.
			if (!TextUtils.isEmpty(value)) {
				return value;
			}
		}
		value = DBDataStorage.getUserData(context, type, username);
		return value;
	}

	public boolean clearLdsStore(Context context) {
		return AccountPrefs.clearLdsCache(context);
	}

	public void saveUserRecord(Context context, String type, String value, String username) {
		DBDataStorage.setUserData(context, type, value, username);
	}

	public void setCommonValue(Context context, String key, String value) {
		DBDataStorage.setCommonData(context, key, value);
	}

	public void recordHistory(Context context, String account) {
		// A null context or empty account is ignored without any write or error.
		if (context != null && !TextUtils.isEmpty(account)) {
			DBDataStorage.recordHistory(context, account);
		}
	}

	/**
	 * For the fixed system prefix this reads account user data under prefix#type; any other prefix
	 * reads the userdata preferences file through AccountPrefs. Any exception is printed and
	 * yields null.
	 */
	public String resolveUserValue(Context context, String prefix, String type, Account account) {
		String value = null;
		try {
			if ("LenovoUser".equals(prefix)) {
				// For types containing "st", the stored value has '#'-separated parts and only the
				// part before the first '#' is returned; for example, "abc#123" returns "abc". A
				// null result falls through to the plain read below with the same key.
				if ((type.indexOf("st") >= 0)) {
					value = AccountUtil.getUserData(context, prefix + "#" + type, account);
					if (value != null) {
						value = value.split("#")[0];
						return value;
					}
				}
				value = AccountUtil.getUserData(context, prefix + "#" + type, account);
			} else {
				value = AccountPrefs.loadUserData(context, prefix, type, account);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Any exception yields false. For the system prefix, AccountUtil.setUserData runs first, so
	 * its write stands even when the cache write after it fails.
	 */
	public boolean saveUserValue(Context context, String prefix, String type, String value, Account account) {
		boolean succ = false;

		try {
			if ("LenovoUser".equals(prefix)) {
				// 系统帐号信息
				AccountUtil.setUserData(context, prefix + "#" + type, value, account);
				// The "st" check comes first. Other types equal to "Userid" store the value in the
				// userid file, and every remaining type reports success with no second write.
				if ((type.indexOf("st") >= 0)) {
					succ = AccountPrefs.saveStNameCache(context, prefix, type, value, account);
				} else if ("Userid".equals(type)) {
					succ = AccountPrefs.saveUserId(context, prefix, type, value, account);
				} else {
					succ = true;
				}
			} else {
				// 缓存信息
				succ = AccountPrefs.saveUserData(context, prefix, type, value, account);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return succ;
	}

}
