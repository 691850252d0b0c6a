/*
 * First step of password recovery: the entered account is checked locally for being empty, its
 * format and network access, then on the server for existence. If the account exists, a
 * verification code is requested. On success, the confirmation screen is started for result with
 * the account and the rid from the launching intent. Each AsyncTask field is set when its task
 * starts and cleared in its onPostExecute, so it also marks whether a request is in flight. The
 * static callback is handed to the confirmation screen before it starts.
 */
package com.lenovo.login.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.advertise.ToolApi;
import com.lenovo.game.utility.ResourceProxy;

import app.auth2.AccountNameChecker;
import app.registration.AccountServerApi;

@SuppressLint("NewApi")
public class LgFindPasswordActivity extends LgBaseActivity implements View.OnClickListener {

	public Button btn_findpwd_next;
	public EditText et_findpwd_account; // User Account
	public TextView tv_find_pwd_error_tip; // Error
	public String account;
	public CheckIsCanUseTask checkIsCanUseTask;
	public GetCaptchTask getCaptchTask;
	public final int CODE_FOR_READ_SMS = 1001;
	public static OnAuthenListener callback;
	/**
	 * Taken from the launching intent and passed on unchanged to the confirmation screen.
	 */
	public String mRid;

	@Override
	public String getCustomTitle() {
		return getString(ResourceProxy.getResource(this, "string", "com_lenovo_lg_login_common_findpassword"));
	}

	private void checkAccountValidate() {
		// A non-null task means a check is already running, so repeated taps start nothing new.
		if (checkIsCanUseTask == null) {
			checkIsCanUseTask = new CheckIsCanUseTask();
			checkIsCanUseTask.execute();
		}
	}

	private void getCaptchaMessageFromServer() {
		if (getCaptchTask == null) {
			getCaptchTask = new GetCaptchTask();
			getCaptchTask.execute();
		}
	}

	@TargetApi(23)
	private void goToNext(String loginName) {
		if (callback != null) {
			LgFindPasswordConfirmActivity.setCallback(callback);
		}
		Intent intent = new Intent(this, LgFindPasswordConfirmActivity.class);
		intent.putExtra("findpwdAccount", loginName);
		intent.putExtra("rid", mRid);
		startActivityForResult(intent, 1);
	}

	private void initViews() {
		btn_findpwd_next = (Button) findViewById(ResourceProxy.getResource(this, "id", "btn_findpwd_next"));
		et_findpwd_account = (EditText) findViewById(ResourceProxy.getResource(this, "id", "et_findpwd_account"));
		tv_find_pwd_error_tip = (TextView) findViewById(
				ResourceProxy.getResource(this, "id", "tv_find_pwd_error_tip"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 2) {
			finish();
		}
	}

	public static void setCallback(OnAuthenListener callback) {
		LgFindPasswordActivity.callback = callback;
	}

	private void setClickListener() {
		btn_findpwd_next.setOnClickListener(this);
	}

	private void showErrorTip(int strId) {
		// Only an INVISIBLE tip is made visible; a GONE one stays hidden.
		if (tv_find_pwd_error_tip.getVisibility() == View.INVISIBLE) {
			tv_find_pwd_error_tip.setVisibility(View.VISIBLE);
		}
		tv_find_pwd_error_tip.setText(strId);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceProxy.getResource(this, "id", "btn_findpwd_next")) {
			// The trimmed value is what GetCaptchTask later sends.
			account = et_findpwd_account.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lg_string_account_is_empty"));
			} else if (!AccountNameChecker.isValid(account)) {
				showErrorTip(
						ResourceProxy.getResource(this, "string", "com_lenovo_lg_string_account_pattern_is_wrong"));
			} else if (!ToolApi.hasNetwork(this)) {
				showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lg_string_no_net_work"));
			} else if (ToolApi.hasNetwork(this)) {
				// do next
				tv_find_pwd_error_tip.setText("");
				checkAccountValidate();
			} else {
				showErrorTip(ResourceProxy.getIdentifier(this, "string", "lenovouser_login_networkfailure"));
			}

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If recreated from saved state, the screen closes instead of rebuilding.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		// Goes through the base override, so this layout lands inside the shared container under
		// the title.
		setContentView(ResourceProxy.getResource(LgFindPasswordActivity.this, "layout", "com_lenovo_lg_activity_find_password"));
		setFinishOnTouchOutside(false);
		mRid = LgFindPasswordActivity.this.getIntent().getStringExtra("rid");
		initViews();
		setClickListener();
		// 初始化控件的值
		String currAccount = getIntent().getStringExtra("current_account");
		account = currAccount;
		et_findpwd_account.setText(currAccount);
		if (!TextUtils.isEmpty(currAccount)) {
			et_findpwd_account.setSelection(et_findpwd_account.length());
		}
	}

	public class CheckIsCanUseTask extends AsyncTask<Void, Void, Integer> {
		private CheckIsCanUseTask() {
		}

		@Override
		public void onPreExecute() {
			// Blocks taps while the check runs; each failure branch below turns the button back
			// on.
			btn_findpwd_next.setEnabled(false);
		}

		@Override
		public Integer doInBackground(Void... params) {
			String account = et_findpwd_account.getText().toString();
			return AccountServerApi.checkAccountExists(LgFindPasswordActivity.this, account);
		}

		@Override
		public void onPostExecute(Integer result) {
			checkIsCanUseTask = null;
			// Result 0 means the account exists and moves on to the code request with the button
			// still disabled. Result 103 shows the no-account message, 100 the wrong-pattern
			// message, and any other code a generic error.
			switch (result) {
			case 0:
				// do captch
				getCaptchaMessageFromServer();
				break;
			case 103:
				btn_findpwd_next.setEnabled(true);
				showErrorTip(ResourceProxy.getResource(LgFindPasswordActivity.this, "string", "com_lenovo_lg_string_no_account"));
				break;
			case 100:
				btn_findpwd_next.setEnabled(true);
				showErrorTip(
						ResourceProxy.getResource(LgFindPasswordActivity.this, "string", "com_lenovo_lg_string_account_pattern_is_wrong"));
				break;
			default:
				btn_findpwd_next.setEnabled(true);
				showErrorTip(ResourceProxy.getResource(LgFindPasswordActivity.this, "string", "com_lenovo_lg_lenovouser_login_error21"));
				break;
			}
		}
	}

	public class GetCaptchTask extends AsyncTask<Void, Void, String> {
		private GetCaptchTask() {
		}

		@Override
		public String doInBackground(Void... params) {
			// Requests a code for the stored, trimmed account with type 2 and country code +86.
			return AccountServerApi.requestVerifyCode(LgFindPasswordActivity.this,
					account, 2, "+86", null);
		}

		@Override
		public void onPostExecute(String result) {
			// Turns the button back on unless the screen is closing.
			if (!LgFindPasswordActivity.this.isFinishing()) {
				btn_findpwd_next.setEnabled(true);
			}
			getCaptchTask = null;
			// "10000" is the only result that moves on. "0135" shows the invalid-parameter
			// message, and anything else, null included, shows the failed-code message.
			if ("10000".equals(result)) {
				// do next
				goToNext(account);
			} else if ("0135".equals(result)) {
				showErrorTip(
						ResourceProxy.getResource(LgFindPasswordActivity.this, "string", "com_lenovo_lg_string_invalid_param_request"));
			} else {
				showErrorTip(ResourceProxy.getResource(LgFindPasswordActivity.this, "string", "com_lenovo_lg_string_failed_get_captcha"));
			}
		}
	}

}
