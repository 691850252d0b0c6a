/*
 * Wraps account operations (user name, login state, verification check, service-token fetch,
 * logout and the activation page) behind one enum singleton. Each call goes to either the
 * LenovoAuth path or the SDK API, chosen by AuthFacade.isLegacyDevice. The verification check and
 * logout run on the TaskExecutor pool at high priority. Results come back through OnAuthenListener
 * or OnVerifyListener callbacks.
 */
package app.floatball;

import android.content.Context;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.lsf.lenovoid.AccountInfo;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnSTInfoListener;
import com.lenovo.lsf.lenovoid.OnThirdLoginListener;
import com.lenovo.lsf.lenovoid.OnVerifyListener;
import com.lenovo.lsf.lenovoid.STInfo;

import app.auth.AuthFacade;
import app.auth2.LenovoAuth;
import app.cache.Priority;
import app.cache.TaskExecutor;

/**
 * 登录模块的逻辑处理层
 */
public enum AccountAuthHelper {
	INIT;

	/**
	 * Passed to getStDataInfoEx on the SDK path; its callback body is empty, so choosing a
	 * third-party platform triggers nothing here.
	 */
	public OnThirdLoginListener thirdLoginListener = new OnThirdLoginListener() {
		@Override
		public void chooseThridPlatform(String platform) {
		}
	};

	/** 初始化 */
	public void init(Context c, String realm) {
		LenovoIDApi.init(c, realm, null);
	}

	/** 获取 StrAccount(用户名) */
	public String getUserName(Context context) {
		if(AuthFacade.isLegacyDevice) {
			return LenovoAuth.getUserName(context);
		} else {
			return LenovoIDApi.getUserName(context);
		}
	}

	/** 当前是否有用户登录 */
	public boolean isLoggedIn(Context context) {
		if(AuthFacade.isLegacyDevice) {
			return LenovoAuth.isOnline(context);
		} else {
			return LenovoIDApi.getStatus(context) == LOGIN_STATUS.ONLINE;
		}
	}

	/** 帐号是否已激活 */
	public void checkVerified(final Context context, final String appId, final OnAuthenListener listener) {
		//放入线程池
		TaskExecutor.getInstance().execute(Priority.HIGH, new Runnable() {
			@Override
			public void run() {
				// Fetches a service token with the flag set to true, then asks the SDK for the
				// account bound to that token and appId; both calls run on the pool thread.
				String st = AuthFacade.getAuthInfoWithFlag(context, appId, true);
				AccountInfo account = LenovoIDApi.getAccountInfo(context, st, appId);

				// The error message takes precedence over the verified flag, and a null account
				// reports false with the text "false". The listener is called on the pool thread,
				// not the main thread.
				if (account != null) {
					if (account.getErrorMessage() != null) {
						listener.onFinished(false, account.getErrorMessage());
						LogUtil.d("issVerified error:" + account.getErrorMessage());
					} else if (account.isVerified()) {
						listener.onFinished(true, "verified");
					} else {
						listener.onFinished(false, "unVerified");
					}
				} else {
					listener.onFinished(false, "false");
				}
			}
		});
	}

	/** 获取当前用户id */
	public String getUserId(Context context, String st, String realm) {
		if(AuthFacade.isLegacyDevice) {
			return LenovoAuth.getUserId(context);
		} else {
			// Only the SDK path uses st and realm.
			return LenovoIDApi.getUserId(context, st, realm).getUserId();
		}
	}

	/**
	 * Returns the token data from whichever backend is active, passing isAutoLogin through
	 * unchanged.
	 */
	public String getStData(Context context, String appId, boolean isAutoLogin) {
		if(AuthFacade.isLegacyDevice) {
			return LenovoAuth.loginWith(context, appId, isAutoLogin);
		} else {
			return LenovoIDApi.getStData(context, appId, isAutoLogin);
		}
	}

	public void getStInfo(final Context context, String appId, final OnAuthenListener listener) {
		//老设备获取stoken
		if(AuthFacade.isLegacyDevice) {
			// The legacy path hands the caller's listener straight through, with no adaptation.
			LenovoAuth.authenticate(context, appId, listener);

		} else {
			LenovoIDApi.getStDataInfoEx(context, appId, new OnSTInfoListener() {
				@Override
				public void onFinished(STInfo info) {
					// On success the listener gets the token from getSt(); on failure it gets
					// getErrorCode() as the message string.
					boolean isSuccess = info.isStinfo();
					String result = isSuccess ? info.getSt() : info.getErrorCode();
					listener.onFinished(isSuccess, result);
				}
			}, thirdLoginListener);
		}
	}

	/** 登出 */
	public void logout(final Context context, OnAuthenListener listener) {
		//放入线程池
		TaskExecutor.getInstance().execute(Priority.HIGH, new LogoutTask(this, context, listener));
	}

	/** 激活 */
	public void showActivePage(final Context c,final  OnVerifyListener listener) {
		if(AuthFacade.isLegacyDevice) {
			LenovoAuth.verify(c, listener);

		} else {
			LenovoIDApi.showActivePage(c, new OnVerifyListener() {
				@Override
				public void OnVerify(String verifyInfo) {
					// The SDK's code is only logged. The caller always receives an empty string,
					// so callers that act only on non-empty text do nothing on this path.
					LogUtil.d("showActivePage OnVerify code:" + verifyInfo);
					listener.OnVerify("");
				}
			});
		}
	}
}
