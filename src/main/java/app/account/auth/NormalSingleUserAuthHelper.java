/*
 * Keeps per-user login tickets in AccountFacade and uses them to get service tickets for a realm.
 * login and loginByServer fetch a reply from AccountServerApi, split it on colons, and save the
 * ticket, its ttl, the save time in seconds and the user id as per-user records. getSt first tries
 * a cached service ticket that still has two hours of its ttl left; it and requestNewSt then renew
 * the stored ticket once half its ttl has passed, and ask the server through requestStCredential.
 * A reply starting with "USS" is an error code passed back to the caller: USS-0120 also logs the
 * user out, and USS-0701 opens a web page whose result is awaited by polling the volatile
 * waitingForCallback. The static fields disabled, refreshing, waitingForCallback and
 * callbackResult are shared by every call in the process.
 */
package app.account.auth;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;

import account.storage.AccountFacade;
import app.auth2.AccountUtil;
import app.registration.AccountServerApi;
import app.registration.AccountHttpClient;
import app.registration.LoginResult;
import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.Utility;
import com.lenovo.login.ui.LgWebViewActivity;
import app.device.DeviceInfo2;

@SuppressLint("NewApi")
public class NormalSingleUserAuthHelper
  {
	/**
	 * Written by the web view listener through setCallbackResult and read by requestStCredential
	 * once waitingForCallback turns false; getSt and requestNewSt reset it to null before each
	 * request.
	 */
	public static volatile String callbackResult = null;
	/**
	 * When true, renewTgtData, requestNewSt and getSt return USS-0x0202 without contacting the
	 * server.
	 */
	public static boolean disabled = false;

	/**
	 * Set by getSt and requestNewSt before they call renewTgtData, so a second caller does not
	 * start another renewal; renewTgtData clears it after its server call.
	 */
	public static boolean refreshing = false;
	/**
	 * requestStCredential sets it true before opening the web view and waits until the listener
	 * sets it false through setWaiting.
	 */
	public static volatile boolean waitingForCallback = true;

	static {
		Uri.parse("content://com.android.provider.pushsetting/userdata");
	}

	public static void callbackResult(Context c, String username) {
		String[] usernames = AccountFacade.getInstance().getAccountNames(c);
				if (null == usernames || usernames.length == 0) {
					return;
				} else {
					int i = 0;
					for( ;i < usernames.length; i++) {
						if (usernames[i].equals(username)) {
							return;
						}
					}
					return;
				}
	}

	/**
	 * Asks AccountServerApi.renewTgt for a new ticket and, on a reply of the form tgt:ttl:userid,
	 * saves the four records and returns the ticket. A reply starting with USS is returned as is,
	 * and USS-0120 also logs the user out. Returns USS-0x0202 when no account is stored or the
	 * helper is disabled.
	 */
	public static String renewTgtData(Context c, String username) {
		String[] usernames = AccountFacade.getInstance().getAccountNames(c);
		if (null != usernames && usernames.length != 0 && !disabled) {
			String tgtData = AccountServerApi.renewTgt(c, username);
			if (refreshing) {
				refreshing = false;
			}
			// A reply starting with USS, in any letter case, is an error code; anything else is
			// read as colon-separated fields.
			if (!tgtData.substring(0, 3).equalsIgnoreCase("USS")) {
				// Example: "abc:7200:42" saves TgtData abc, TgtDatattl 7200, the current seconds
				// as TgtDatatime and Userid 42, then returns abc.
				String[] value = tgtData.split(":");
				if (null != value[0] && null != value[1] && null != value[2]) {
					AccountFacade.getInstance().saveUserRecord(c, "TgtData", value[0], username);
					AccountFacade.getInstance().saveUserRecord(c, "TgtDatattl", value[1], username);
					// Stored in seconds from currentTimeSeconds, which isTgtValid compares
					// against.
					AccountFacade.getInstance().saveUserRecord(c, "TgtDatatime", String.valueOf(currentTimeSeconds()), username);
					AccountFacade.getInstance().saveUserRecord(c, "Userid", value[2], username);
					return value[0];
				}
				return "USS-0x0200";
			} else if (tgtData.equalsIgnoreCase("USS-0120") && !disabled) {
				LogUtil.d("NormalSingleUserAuthHelper", "renewTgtData USS-0120 logout");
				logout(c, username);
				return tgtData;
			} else {
				return tgtData;
			}
		}
		return "USS-0x0202";
	}

	/**
	 * Checks the inputs, fetches a ticket with the password, and on success stores the login
	 * state. The result's value holds the ticket or an error code, and its code holds the account
	 * name.
	 */
	public static LoginResult login(Context c, String username, String password, boolean rememberFlag, boolean apkFlag, String from) {
		LoginResult result = new LoginResult();
		result.success = false;
		String data = null;
		// The name is checked before the password, so with both empty the result is USS-0x0103.
		if (TextUtils.isEmpty(username)) {
			result.setValue("USS-0x0103");
			return result;
		}
		if (TextUtils.isEmpty(password)) {
			result.setValue("USS-0x0101");
			return result;
		} else {
			data = AccountServerApi.fetchTgt(c, username, password, apkFlag);
			if (data.substring(0, 3).equalsIgnoreCase("USS")) {
				result.setValue(data);
				return result;
			} else {
				String[] value = data.split(":");
				if (null != value[0] && null != value[1] && null != value[2]) {
					// The server may send the real account name as a fourth field. Example:
					// "t:3600:42:alice" logs in as alice even if a phone number was typed, while
					// "t:3600:42" keeps the typed name.
					String accountName = value.length > 3 ? value[3] : null;
					if (null == accountName) {
						accountName = username;
					}
					if (rememberFlag) {
						recordLoginHistory(c, from, value[2], accountName, password, value[0], value[1]);
					}
					// rememberFlag is passed as isNew, so LoginTime is written only for remembered
					// logins.
					saveLoginState(c, accountName, value[0], value[1], value[2], rememberFlag);
					result.setValue(value[0]);                   // tgt
					result.setCode(accountName);
					result.success = true;
					// callbackResult and recordHistory get the typed username, not accountName.
					callbackResult(c, username);
					AccountFacade.getInstance().recordHistory(c, username);
					return result;
				}
				result.setValue("USS-0x0200");
				return result;
			}
		}
	}

	/**
	 * Called by the web view listener; returns the value just stored.
	 */
	public static String setCallbackResult(String result) {
		callbackResult = result;
		return callbackResult;
	}

	public static void recordLoginHistory(Context context, String from, String userId, String username,
			String password, String tgt, String tgtTtl) {
			return;
	}

	/**
	 * Synchronized on the class, so concurrent calls run one at a time and also exclude logout,
	 * which holds the same class monitor.
	 */
	public static synchronized LoginResult loginSynchronized(Context context, String username, String password, boolean rememberFlag,
		    									 boolean apkFlag, String from) {
		return login(context, username, password, rememberFlag, apkFlag, from);
	}

	/**
	 * Uses registerAndLogin and detects an error reply with Utility.isFailed rather than the USS
	 * prefix. Every success path saves state with isNew true, so LoginTime is always written. It
	 * makes no callbackResult or recordHistory call.
	 */
	public static LoginResult loginByServer(Context c, String username, String password, String countryCode) {
		LoginResult result = new LoginResult();
		result.success = false;
		if (TextUtils.isEmpty(username)) {
			result.setValue("USS-0x0103");
			return result;
		}
		if (TextUtils.isEmpty(password)) {
			result.setValue("USS-0x0101");
			return result;
		}
		String data = AccountServerApi.registerAndLogin(c, username, password, countryCode);
		if (Utility.isFailed(data)) {
			result.setValue(data);
			return result;
		}
		String[] value = data.split(":");
		if (value[0] == null || value[1] == null || value[2] == null) {
			result.setValue("USS-0x0200");
			return result;
		}
		String accountName = value.length > 3 ? value[3] : null;
		if (accountName == null) {
			accountName = username;
		}
		recordLoginHistory(c, "", value[2], accountName, password, value[0], value[1]);
		saveLoginState(c, accountName, value[0], value[1], value[2], true);
		result.setValue(value[0]);  //tgt
		result.setCode(accountName);
		result.success = true;
		return result;
	}

	/**
	 * Same flow as getSt without the cache lookup: it asks the server for a new service ticket
	 * each time, after renewing the stored ticket if isTgtValid rejects it.
	 */
	public static String requestNewSt(Context c, String realm, String username,
			final String appname, String packageName, String sign) {
		LogUtil.i("fastonekey", "--NormalSingleUserAuthHelper-newStData-rid :" + realm + "  username:" + username
			+ "  appname:" + appname + "  packagename:" + packageName + "  key:" + sign);
		// Cleared so that a result left by an earlier web view round is not read as this one's.
		callbackResult = null;

		String[] usernames = AccountFacade.getInstance().getAccountNames(c);
		if (null != usernames && usernames.length != 0 && !disabled) {
			if (!isTgtValid(c, username)) {
				if (!refreshing) {
					refreshing = true;
					// The renewal's return value is ignored; requestStCredential reads whatever
					// TgtData is stored afterwards.
					renewTgtData(c, username);
				}
			}

			String oldSt = requestStCredential(c, realm, username, appname, packageName, sign);

			if (Utility.isFailed(oldSt)) {
				return oldSt;
			} else {
				// A successful reply is st:ttl, optionally followed by a renewed tgt:ttl. Example:
				// "s1:7200:t2:86400" stores s1 and 7200 for the realm with the current time, and
				// replaces TgtData with t2 and TgtDatattl with 86400.
				String[] value = oldSt.split(":");
				AccountFacade.getInstance().storeUserInfo(c, username, realm, value[0], value[1], String.valueOf(currentTimeSeconds()));
				if (value.length == 4) {
					AccountFacade.getInstance().saveUserRecord(c, "TgtData", value[2], username);
					AccountFacade.getInstance().saveUserRecord(c, "TgtDatattl", value[3], username);
					AccountFacade.getInstance().saveUserRecord(c, "TgtDatatime", String.valueOf(currentTimeSeconds()), username);
				}

				LogUtil.i("fastonekey", "--NormalSingleUserAuthHelper-newStData-value[0] :"+value[0]);
				return value[0];
			}
		}
		return "USS-0x0202";
	}

	/**
	 * Adds the account and writes its login records. When the caller is the APK, it also copies
	 * them into the system Account under LenovoUser and broadcasts status 2.
	 */
	public static void saveLoginState(Context c, String username, String tgt, String tgtTtl, String userId, boolean isNew) {
		AccountFacade.getInstance().addAccount(c, username);
		AccountFacade.getInstance().saveUserRecord(c, "Userid", userId, username);
		AccountFacade.getInstance().saveUserRecord(c, "UserName", username, username);
		AccountFacade.getInstance().saveUserRecord(c, "IsLogon", "1", username);
		AccountFacade.getInstance().saveUserRecord(c, "TgtData", tgt, username);
		AccountFacade.getInstance().saveUserRecord(c, "TgtDatattl", tgtTtl, username);
		AccountFacade.getInstance().saveUserRecord(c, "TgtDatatime", String.valueOf(currentTimeSeconds()), username);

		if (isNew) {
			AccountFacade.getInstance().saveUserRecord(c, "LoginTime", String
					.valueOf(System.currentTimeMillis()), username);
		}
		// The cast throws ClassCastException for a context that is not an Activity, and this catch
		// logs it, so the setting is written only when c is an Activity.
		try {
			Settings.System.putInt(((Activity) c).getContentResolver(), "lenovoid_has_login", 1);
		} catch (Exception e) {
			LogUtil.i("NormalSingleUserAuthHelper", "e==4=="+e.getMessage());
		}

		if (Utility.isCalledByAPK(c)) {
			Account account = AccountUtil.getAccountByName(c, username);
			AccountFacade.getInstance().saveUserValue(c, "LenovoUser", "Userid", userId, account);
			AccountFacade.getInstance().saveUserValue(c, "LenovoUser", "UserName", username, account);
			AccountFacade.getInstance().saveUserValue(c, "LenovoUser", "IsLogon", "1", account);
			AccountFacade.getInstance().saveUserValue(c, "LenovoUser", "TgtData", tgt, account);
			AccountFacade.getInstance().saveUserValue(c, "LenovoUser", "TgtDatattl", tgtTtl, account);
			AccountFacade.getInstance().saveUserValue(c, "LenovoUser", "TgtDatatime", String.valueOf(currentTimeSeconds()), account);

			// Unlike the per-user record, this LoginTime is written whether or not isNew is set.
			AccountFacade.getInstance().saveUserValue(c, "LenovoUser", "LoginTime", String
					.valueOf(System.currentTimeMillis()), account);

			LogUtil.d("NormalSingleUserAuthHelper", " login broadcast");
			// Status 2 follows a login; logout sends 1.
			sendLoginStatusBroadcast(c, 2);
		}
	}

	/**
	 * Identifies the requesting app by package name, signature key and label, filling each from
	 * the package when it is null. It then asks the server for a service ticket with the stored
	 * TgtData. Returns the raw reply: st:ttl[:tgt:ttl] on success; otherwise an error code,
	 * USS-0701 plus an address for APK callers, or the web view's result.
	 */
	public static String requestStCredential(Context c, String realm, String username,
			final String AppId, String pkgName, String key) {
		LogUtil.i("fastonekey", "--NormalSingleUserAuthHelper-handleGetStRequest-rid :" + realm);
		final String packageName;
		String tgt = "";
		// A null pkgName means the calling app itself.
		if (null == pkgName) {
			packageName = c.getPackageName();
		} else {
			packageName = pkgName;
		}

		PackageManager pm = c.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// GET_SIGNATURES is needed for signatures[0] below; a package that cannot be found
			// returns USS-0x1000.
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "USS-0x1000";
		} catch(Exception e){
			e.printStackTrace();
			return "USS-0x1000";
		}
		// Only a null key is replaced, using Utility.getPublicKey on the first signing
		// certificate; a given key is sent unchanged.
		if (null == key && null != packageInfo) {
			byte[] bytes = packageInfo.signatures[0].toByteArray();
			key = Utility.getPublicKey(bytes);
		}

		String appname = "";
		// With a null AppId, the app's label is sent as its name.
		if (null == AppId && null != packageInfo) {
			appname = packageInfo.applicationInfo.loadLabel(c.getPackageManager()).toString();
		} else {
			appname = AppId;
		}

		tgt = AccountFacade.getInstance().getUserValue(c, "TgtData", username);
		String data = "";
		data = AccountServerApi.getServiceCredential(c, realm, username,
				tgt, packageName, key, appname);

		LogUtil.d("NormalSingleUserAuthHelper", "LenovoIdServerApi.getStCredentialByServer:" + data);
		if (!TextUtils.isEmpty(data)) {
			// Only replies starting with USS are handled here; anything else is returned for the
			// caller to split.
			String code_value = data.substring(0, 3);
            if (code_value.equalsIgnoreCase("USS")) {
				String lang = DeviceInfo2.getLanguage(c);
				if (data.startsWith("USS-0701")) {
					// The reply carries a page address after '#'. The ticket, realm, app identity
					// and language are appended to it as a query string.
					String[] parts = data.split("#");
					String webviewAdress = null;
					if (parts.length > 1) {
						webviewAdress = parts[1];
					}
					// Names and values alternate in this array.
					String[] parameters = new String[] { "ticket", tgt,
							"realm", realm, "style", "1", "app_pkg", packageName,
							"app_name", appname, "sign", key, "lang", lang,"lsf_version","gamesdkV3.2.320151224" };
					String address = webviewAdress + "?" + AccountHttpClient.buildQueryString(parameters);

					// An APK caller gets USS-0701 followed by the full address to open itself;
					// otherwise the page is opened here and this thread waits.
					if (Utility.isCalledByAPK(c)) {
						data = "USS-0701" + address;
					} else {
						// Set before opening, so the loop below cannot see a false left by an
						// earlier round.
						waitingForCallback = true;
						openAuthWebView(c, address, new OnAuthenListener() {
							@Override
							public void onFinished(boolean success, String result) {
								setWaiting(false);
								setCallbackResult(result);
							}
						});
						// Block until the web view reports its result.
						while (waitingForCallback) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// A null result keeps the USS-0701 reply as the return value.
						if (null != callbackResult) {
							data = callbackResult;
						}
					}
				} else if (!TextUtils.isEmpty(data) && data.equalsIgnoreCase("USS-0120")) {
					// The server rejected the stored ticket, so the user is logged out and the
					// code returned.
					LogUtil.d("NormalSingleUserAuthHelper", "handleGetStRequest USS-0120 logout");
					logout(c, username);
				}
		    }
		}

		return data;
	}

	public static boolean setWaiting(boolean b) {
		waitingForCallback = b;
		return waitingForCallback;
	}

	/**
	 * A stored ticket counts as valid for the first half of its ttl. Example: saved at 1000 s with
	 * ttl 7200, it is valid while now is 1000 to 4599 and invalid from 4600. A clock earlier than
	 * the save time, or a missing or non-numeric time or ttl, also gives false.
	 */
	public static boolean isTgtValid(Context c, String username) {
		String tgt = AccountFacade.getInstance().getUserValue(c, "TgtData", username);
		if (null == tgt) {
			return false;
		}
		String tgtTime = AccountFacade.getInstance().getUserValue(c, "TgtDatatime", username);
		String ttl = AccountFacade.getInstance().getUserValue(c, "TgtDatattl", username);

		try {
			long startTime = Long.valueOf(tgtTime);
			long AbandonTime = startTime + Long.valueOf(ttl)/2;
			long now = currentTimeSeconds();

			if (now < startTime) {
				LogUtil.d("fastonekey", "system changed, tgt invalid");
				return false;

			} else {
				if (now < AbandonTime) {
					LogUtil.i("fastonekey", "oldtgt is valid, use it");
					return true;
				} else {
					return false;
				}
			}
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Seconds since the epoch from android.text.format.Time, truncated by integer division.
	 */
	public static long currentTimeSeconds() {
		Time time = new Time();
		time.setToNow();
		return time.toMillis(false)/1000;
	}

	/**
	 * Tells the server to end the session only when the common value login_in_username_from marks
	 * a local login; APK callers also broadcast status 1. Returns 0 on every path.
	 */
	public static synchronized int logout(Context context, String in_username) {
		String tgt = AccountFacade.getInstance().getUserValue(context, "TgtData", in_username);
		String usernameFrom = AccountFacade.getInstance().getCommonValue(context, "login_in_username_from");

		if (null != usernameFrom && usernameFrom.equalsIgnoreCase("login_in_username_from_local")) {
			LogUtil.d("NormalSingleUserAuthHelper", " logout user from local");
			AccountServerApi.logout(context, in_username, tgt);
		}

		if (Utility.isCalledByAPK(context)) {
			LogUtil.d("NormalSingleUserAuthHelper", " logout broadcast");
			sendLoginStatusBroadcast(context, 1);
		}
		if (context instanceof Activity){
			try{
			((Activity)context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}
			});
			}
			catch (Exception e) {
				LogUtil.d("NormalSingleUserAuthHelper", e.toString());
			}
		}
		return 0;
	}

	/**
	 * Sends the status as a string extra: "1" after logout and "2" after login.
	 */
	public static void sendLoginStatusBroadcast(Context context, int status) {
		Intent intent = new Intent("android.intent.action.LENOVOUSER_STATUS");
		intent.putExtra("status", String.valueOf(status));
		context.sendBroadcast(intent);
	}

	/**
	 * Returns the cached service ticket for the realm while more than two hours of its ttl remain.
	 * Example: stored at 1000 with ttl 86400, it is returned until now reaches 80200 (1000 + 86400
	 * − 7200). A clock earlier than the store time, or a missing time or ttl, gives null.
	 */
	public static String getCachedSt(Context c, String realm, String username) {
		String cachedSt = AccountFacade.getInstance().getUserInfo(c, username, realm, "authtoken");
		if (null != cachedSt) {
			String cached_time = AccountFacade.getInstance().getUserInfo(c, username, realm, "authtokenTime");
			String cached_ttl = AccountFacade.getInstance().getUserInfo(c, username, realm, "authtokenTtl");
			if (null != cached_time && null != cached_ttl) {
				long startTime = Long.valueOf(cached_time);
				long AbandonTime = startTime + Long.valueOf(cached_ttl) - 120 * 60;
				long now = currentTimeSeconds();
				if (now < startTime) {
					LogUtil.d("NormalSingleUserAuthHelper", "system changed, st invalid");
				} else {
					if (now < AbandonTime) {
						return cachedSt;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns a service ticket for realm: the cached one if still fresh, otherwise a new one from
	 * requestStCredential, whose extra fields are stored as in requestNewSt. Error codes come back
	 * unchanged, including USS-0x0202 when no account is stored or the helper is disabled.
	 */
	public static String getSt(Context context, String realm, String username,
			final String appname, String packageName, String sign) {
		String value = null;
		callbackResult = null;
		String[] usernames = AccountFacade.getInstance().getAccountNames(context);
		if (null == usernames || usernames.length == 0 || disabled)  {
			value = "USS-0x0202";
		} else {

			value = getCachedSt(context, realm, username);
			if (value == null) {
				if (!isTgtValid(context, username)) {
					if(!refreshing) {
						refreshing = true;
						renewTgtData(context, username);
					}
				}
				value = requestStCredential(context, realm, username, appname, packageName, sign);
				LogUtil.i("fastonekey", "--NormalSingleUserAuthHelper-getStData-retData :"+value);
				if (!Utility.isFailed(value)) {
					// Only a successful reply is split; its first field becomes the return value.
					String[] retValue = value.split(":");
					AccountFacade.getInstance().storeUserInfo(context, username, realm, retValue[0], retValue[1], String.valueOf(currentTimeSeconds()));
					if (retValue.length == 4) {
						AccountFacade.getInstance().saveUserRecord(context, "TgtData", retValue[2], username);
						AccountFacade.getInstance().saveUserRecord(context, "TgtDatattl", retValue[3], username);
						AccountFacade.getInstance().saveUserRecord(context, "TgtDatatime", String.valueOf(currentTimeSeconds()), username);
					}
					LogUtil.i("fastonekey", "--NormalSingleUserAuthHelper-getStData-value[0] :"+retValue[0]);

					value = retValue[0];
				}
			}
		}
		return value;
	}

	/**
	 * Registers the listener with LgWebViewActivity, then starts that activity on the UI thread
	 * with the address as extra "url". The cast requires context to be an Activity.
	 */
	public static void openAuthWebView(final Context context, final String webUrlString, OnAuthenListener listener) {
		LgWebViewActivity.setCallBack(listener);
		((Activity) context)
				.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(context, LgWebViewActivity.class);
						intent.putExtra("url", webUrlString);
						context.startActivity(intent);
					}
				}
		);
	}
}
