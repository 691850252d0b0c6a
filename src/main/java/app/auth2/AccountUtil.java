package app.auth2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.lenovo.game.utility.LogUtil;

/**
 * 用于获取关于帐号的信息
 */
public class AccountUtil {

	/**
	 * 获取指定类型的帐户, 如果指定类型帐户不存在，则返回null。如果目前设备上不只一个. 则返回在数组中的第一个
	 * 
	 * @param context
	 *            Application context
	 * @param type
	 *            帐户类型
	 * @return 一个帐户
	 */
	public static Account getAccountByType(Context context, String type) {
		AccountManager accountMgr = AccountManager.get(context);
		Account[] accts = accountMgr.getAccountsByType(type);
		Account account = null;
		if (null != accts && accts.length > 0) {
			account = accts[0];
		}
		return account;
	}
	
	public static Account getAccountByName(Context context, String userName) {
		AccountManager accountMgr = AccountManager.get(context);
		Account[] accts = accountMgr.getAccountsByType("com.lenovo.lsf.account");
		 LogUtil.d("", "HHHHHHHHHHH getAccountByName: accounts.length =="+accts.length);
		 for(Account account : accts){
			 if(account.name.equals(userName)){
				 return account;
			 }
		 }
		return null;
	}


	/**
	 * 设置帐号的数据 /** 保存用户信息
	 * 
	 * @param context
	 *            Application context
	 * @param key
	 *            内容Key
	 * @param userValues
	 *            用户信息
	 * @param account
	 *            要操作的账号
	 * 
	 * @return 操作成功or失败
	 */
	public static boolean setUserData(Context context, String key,
									   String userValues, Account account) {
		boolean result = true;
		try {
			AccountManager accountMgr = AccountManager.get(context);
			accountMgr.setUserData(account, key, userValues);
		} catch (Exception exp) {
			exp.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 获取帐号的信息
	 * 
	 * @param context
	 *            Application context
	 * @param key
	 *            要获取数据的内容Key
	 * @param account
	 *            要操作的账号
	 * 
	 * @return 获取到的信息内容
	 */
	public static String getUserData(Context context, String key, Account account) {
		String userValues = null;
		try {
			// 如果不指定account，则会获取在系统登录过的账号
			if (account == null) {
				account = getAccountByType(context, "com.lenovo.lsf.account");
			}
			AccountManager accountMgr = AccountManager.get(context);
			userValues = accountMgr.getUserData(account, key);
		} catch (Exception ee) {
		}
		return userValues;
	}
}
