/*
 * Reads and writes string values in four private SharedPreferences files, StNameCache, userid,
 * userdata and ldsCache, on behalf of AccountFacade. User-scoped keys are built as key#type, with
 * #accountName appended when an Account with a non-null name is given. saveUserData and
 * loadUserData therefore must get the same account to reach the same entry. The LDS file is a
 * plain key-value store that can be emptied as a whole. Every method catches exceptions, prints
 * them and returns false or null.
 */
package account.storage;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 帐号相关的系统参数信息
 *
 *
 */
public class AccountPrefs {

	/**
	 * Stores key#type as both the entry name and its value, ignoring value and account, so the
	 * file records only which st-type names were written. Types without "st" return true without
	 * opening the file.
	 */
	public static boolean saveStNameCache(Context context, String key, String type, String value, Account account) {
		try {
			if ((type.indexOf("st") < 0)) {
				return true;
			}

			SharedPreferences pref = context.getSharedPreferences("StNameCache", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();

			String name = key + "#" + type;
			edit.putString(name, name);

			// 提交结果不影响返回值
			edit.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/** 用户ID缓存名称 */
	private static final String USER_PROFILE = "userid";

	/** 记录用户ID */
	public static boolean saveUserId(Context context, String key, String type, String value, Account account) {
		try {
			SharedPreferences preferences = context.getSharedPreferences(USER_PROFILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			// Without an account name the key is shared by all accounts. Example: key "K", type
			// "Userid" and an account named "acc1" give "K#Userid#acc1".
			if (account == null || account.name == null) {
				editor.putString(key + "#" + type, value);
			} else {
				editor.putString(key + "#" + type + "#" + account.name, value);
			}

			// commit writes synchronously and returns whether the change reached storage.
			return editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/** 用户数据缓存名称 */
	private static final String USER_DATA = "userdata";
	/** LDS缓存名称 */
	private static final String PRO_LDS = "ldsCache";

	/** 写用户数据 */
	public static boolean saveUserData(Context context, String key, String type, String value, Account account) {
		try {
			SharedPreferences preferences = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			if (account == null || account.name == null) {
				editor.putString(key + "#" + type, value);
			} else {
				editor.putString(key + "#" + type + "#" + account.name, value);
			}

			return editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 读用户数据 */
	public static String loadUserData(Context context, String key, String type, Account account) {
		String data = null;
		try {
			SharedPreferences preferences = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);

			String realKey;
			if (account == null || account.name == null) {
				realKey = key + "#" + type;
			} else {
				realKey = key + "#" + type + "#" + account.name;
			}

			// The contains check makes a missing key return null. A non-string value under realKey
			// makes getString throw, and the catch turns that into null.
			if (preferences.contains(realKey)) {
				data = preferences.getString(realKey, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/** 读LDS的缓存 */
	public static String loadLdsCache(Context context, String key) {
		String data = null;
		try {
			SharedPreferences preferences = context.getSharedPreferences(PRO_LDS, Context.MODE_PRIVATE);

			String realKey = key;
			if (preferences.contains(realKey)) {
				data = preferences.getString(realKey, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/** 保存LDS的缓存 */
	public static boolean saveLdsCache(Context context, String key, String value) {
		try {
			SharedPreferences pref = context.getSharedPreferences(PRO_LDS, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();

			edit.putString(key, value);
			return edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/** 清空LDS缓存的Key数据 */
	public static boolean clearLdsCache(Context context) {
		try {
			SharedPreferences pref = context.getSharedPreferences(PRO_LDS, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();

			Map<String, ?> all = pref.getAll();
			if (all == null || all.isEmpty()) {
				// 文件本来就是空的
				return true;
			}

			// Each stored key is queued for removal, and one commit applies them together; that
			// commit's result is returned.
			for (Map.Entry<String, ?> entry : all.entrySet()) {
				edit.remove(entry.getKey().toString());
			}

			return edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 出现异常时返回失败
		return false;
	}

}
