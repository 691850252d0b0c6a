/*
 * Base class for the login screens. Every setContentView variant first installs a shared base
 * layout, puts the screen's content inside its "container" view, and fills "custom_title" from
 * getCustomTitle. Resource ids are looked up by name through ResourceProxy. From the first
 * onResume until onDestroy, each screen holds a CloseSdkReceiver for the CLOSE_SDK_ALL_ACTIVITIES
 * action that closeAllActivity broadcasts. RegistAndLoginTask runs a server login off the main
 * thread and keeps its token, error and result intent for the caller.
 */
package com.lenovo.login.ui;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.receiver.CloseSdkReceiver;

import app.registration.LoginResult;
import app.account.auth.NormalSingleUserAuthHelper;

public abstract class LgBaseActivity extends AccountAuthenticatorActivity {

	public static final long ONE_MINUTE = 60 * 1000;
	public static final String TAG = "BaseActivity";
	public CloseSdkReceiver closeSdkReceiver;
	public static final int ANIMATION_TIME = 30;

	/**
	 * Must run after the base layout is set, because custom_title only exists in that layout.
	 */
	private void setUpTitle() {
		TextView tv = (TextView) findViewById(id("custom_title"));
		tv.setText(getCustomTitle());
	}

	public abstract String getCustomTitle();

	/**
	 * Falls back to finish() if onBackPressed throws.
	 */
	public void onBackClicked(View v) {
		try {
			onBackPressed();
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * Goes to every screen whose receiver is registered for this action, this one included.
	 */
	public void closeAllActivity() {
		Intent intent = new Intent();
		intent.setAction("CLOSE_SDK_ALL_ACTIVITIES");
		sendBroadcast(intent);
	}

	/**
	 * Installs the base layout lazily if no container exists yet, so callers can get the container
	 * before any setContentView.
	 */
	public ViewGroup getContainer() {
		ViewGroup container = (ViewGroup) findViewById(id("container"));
		if (container == null) {
			super.setContentView(layout("com_lenovo_lg_activity_base_layout"));
			container = (ViewGroup) findViewById(id("container"));
			setUpTitle();
		}
		return container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A translucent status bar needs API 19 or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Must come before any content is set, because Android rejects window features requested
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void setContentView(int layoutID) {
		// The base layout replaces the window content, so the given layout becomes a child of
		// container rather than the root.
		super.setContentView(layout("com_lenovo_lg_activity_base_layout"));
		getLayoutInflater().inflate(layoutID, getContainer());
		setUpTitle();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(layout("com_lenovo_lg_activity_base_layout"));
		getContainer().addView(view);
		setUpTitle();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(layout("com_lenovo_lg_activity_base_layout"));
		getContainer().addView(view, params);
		setUpTitle();
	}

	public int layout(String name) {
		return ResourceProxy.getResource(this, "layout", name);
	}

	public int id(String name) {
		return ResourceProxy.getResource(this, "id", name);
	}

	/**
	 * For example, "login" resolves the string resource com_lenovo_lg_login.
	 */
	public int stringInternal(String name) {
		return ResourceProxy.getResource(this, "string", "com_lenovo_lg_" + name);
	}

	public int style(String name) {
		return ResourceProxy.getResource(this, "style", name);
	}

	public void gotoActivity(Class<? extends Activity> toClass) {
		Intent intent = new Intent(this, toClass);
		// setFlags replaces any other flags. With SINGLE_TOP, a target already on top is reused
		// instead of stacking a copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		if (closeSdkReceiver != null)
			unregisterReceiver(closeSdkReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null check stops repeated resumes from registering a second receiver; the field
		// stays set until onDestroy unregisters it.
		if (closeSdkReceiver == null) {
			closeSdkReceiver = new CloseSdkReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
			registerReceiver(closeSdkReceiver, filter);
		}
	}

	public class RegistAndLoginTask extends AsyncTask<String, Boolean, Boolean> {
		public boolean phoneLogin;
		public String loginTGT;
		public String registError;
		public Intent loginData;

		public String getError() {
			return registError;
		}

		public String getTGT() {
			return loginTGT;
		}

		public void setLoginTGT(String tgt) {
			this.loginTGT = tgt;
		}

		public void setRegistError(String error) {
			this.registError = error;
		}

		public Intent getLoginData() {
			return loginData;
		}

		/**
		 * "st" holds loginTGT, which is still null after a failure if no token was set earlier.
		 */
		public void setLoginData(boolean success, String st) {
			loginData = new Intent();
			loginData.putExtra("ret", success);
			loginData.putExtra("st", st);
		}

		public void registWithEmail(String userId, String psw, String localVC, String customVc) {
			LogUtil.d("regist with email");
			this.phoneLogin = false;
			execute(userId, psw, localVC, customVc);
		}

		/**
		 * Passes three strings in the order number, code, password, while registWithEmail passes
		 * four.
		 */
		public void registWithPhone(String phoneNum, String verifyCode, String psw) {
			LogUtil.d("regist with phone:" + phoneNum);
			this.phoneLogin = true;
			execute(phoneNum, verifyCode, psw);
		}

		@Override
		public Boolean doInBackground(String... params) {
			LogUtil.d("regist started:" + phoneLogin);
			boolean loginSuccess = false;
			String loginName = params[0];
			String password = params[1];
			String localVC = params[2];
			LoginResult rst;
			rst = NormalSingleUserAuthHelper.loginByServer(LgBaseActivity.this, loginName, password, localVC);
			if (!rst.success) {
				setRegistError(rst.getValue());
			} else {
				loginSuccess = true;
				setLoginTGT(rst.getValue());
			}
			setLoginData(loginSuccess, loginTGT);
			return loginSuccess;
		}
	}
}
