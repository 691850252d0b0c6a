/*
 * Runs the second step of password recovery. It shows where a verification code was sent, takes
 * that code and a new password, and submits them through AccountServerApi on a background task. On
 * create it reads the account and rid from the launching Intent and starts a 60-second countdown
 * that keeps the resend link disabled; a Timer thread decrements count and posts messages to
 * handler, which updates the link on the main thread. The resend link and the confirm button each
 * run an AsyncTask whose onPostExecute turns server result codes into error tips, and
 * bIsRunningTask blocks the back button while either request runs.
 */
package com.lenovo.login.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.advertise.ToolApi;
import com.lenovo.game.utility.ResourceProxy;

import app.auth2.AccountNameChecker;
import app.registration.AccountServerApi;

import java.util.Timer;
import java.util.TimerTask;

public class LgFindPasswordConfirmActivity extends LgBaseActivity implements View.OnClickListener {

	public CountTask countTask;
	public Timer timer;
	/**
	 * Seconds left before the resend link is enabled again. The Timer thread lowers it and handler
	 * reads it, and it is put back to 60 once the countdown finishes.
	 */
	public int count = 60;
	public TextView tv_findpwd_confirm_reget_code,tv_find_pwd_confirm_error_tip,tv_findpwd_confirm_account,tv_findpwd_confirm_account_type;
	public EditText et_findpwd_confirm_verify_code,et_findpwd_confirm_new_password;
	public String captcha,newPassword,account;
	public Button btn_findpwd_confirm_ok_and_login;
	/**
	 * Static, so it is shared by every instance and must be set before a successful password
	 * change for LgStartLoginingGameActivity to receive it.
	 */
	public static OnAuthenListener callback;
	/**
	 * Set in both tasks' onPreExecute and cleared in their onPostExecute; while it is true
	 * onBackPressed ignores the back key.
	 */
	public boolean bIsRunningTask = false;
	public GetCaptchTask getCaptchaTask;
	public ModifyPasswordTask modifyPasswordTask;
	public String rid;
	public ImageView iv_findpwd_confirm_visible_password;

	
	public boolean isPasswordVisibal = false;
	
	 @Override
	 public String getCustomTitle() {	
		return getString(ResourceProxy.getResource(this, "string", "com_lenovo_lg_login_common_findpassword"));
	 }
	 
	@Override
	public void onBackPressed() {
		// While a request is in flight the back key does nothing, so the activity is not left
		// while a task will still touch its views.
		if (!bIsRunningTask) {
			super.onBackPressed();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity closes instead of restoring, because the typed code, password and
		// countdown state are held only in fields.
		if (savedInstanceState != null) {
			finish();
		} else {
			setContentView(ResourceProxy.getResource(this, "layout", "com_lenovo_lg_activity_findpwd_confirm"));
			setFinishOnTouchOutside(false);
			// rid is only passed through to LgStartLoginingGameActivity on success.
			rid = getIntent().getStringExtra("rid");
			initViews();
			setAccountComment();
			setClickListener();
			startCount();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	private void initViews() {
		iv_findpwd_confirm_visible_password = (ImageView) findViewById(ResourceProxy.getResource(this, "id", "iv_findpwd_confirm_visible_password"));
		tv_find_pwd_confirm_error_tip = (TextView) findViewById(ResourceProxy.getResource(this, "id", "tv_find_pwd_confirm_error_tip"));
		tv_findpwd_confirm_account = (TextView) findViewById(ResourceProxy.getResource(this, "id", "tv_findpwd_confirm_account"));
		tv_findpwd_confirm_account_type = (TextView) findViewById(ResourceProxy.getResource(this, "id", "tv_findpwd_confirm_account_type"));
		tv_findpwd_confirm_reget_code = (TextView) findViewById(ResourceProxy.getResource(this, "id", "tv_findpwd_confirm_reget_code"));
		et_findpwd_confirm_verify_code = (EditText) findViewById(ResourceProxy.getResource(this, "id", "et_findpwd_confirm_verify_code"));
		et_findpwd_confirm_new_password = (EditText) findViewById(ResourceProxy.getResource(this, "id", "et_findpwd_confirm_new_password"));
		btn_findpwd_confirm_ok_and_login = (Button) findViewById(ResourceProxy.getResource(this, "id", "btn_findpwd_confirm_ok_and_login"));
	}
	
	private void setAccountComment() {
		// Requires the findpwdAccount extra to be present, since contains is called on it
		// directly.
		account = getIntent().getStringExtra("findpwdAccount");
		if (account.contains("@")) {
			tv_findpwd_confirm_account_type.setText(getString(ResourceProxy.getResource(this, "string", "com_lenovo_lg_string_verifyemail_sendto_mailbox")));
			tv_findpwd_confirm_account.setText(account);
		} else {
			// Any account without an at sign is treated as a phone number and must be at least 11
			// characters, or substring throws; for example 12345678901 is shown as 123 4567 8901.
			tv_findpwd_confirm_account_type.setText(getString(ResourceProxy.getResource(this, "string", "com_lenovo_lg_string_verifysms_sendto_phone")));
			// Phone number shown grouped as 3-4-4 digits; the account itself stays unformatted
			String formattedAccount = String.format("%s %s %s", account.substring(0, 3), account.substring(3, 7), account.substring(7, 11));
			tv_findpwd_confirm_account.setText(formattedAccount);
		}
	}
	
	private void setClickListener() {
		btn_findpwd_confirm_ok_and_login.setOnClickListener(this);
		tv_findpwd_confirm_reget_code.setOnClickListener(this);
		iv_findpwd_confirm_visible_password.setOnClickListener(this);
	}
	
	private void showErrorTip(int resId) {
		// Only INVISIBLE is switched to VISIBLE, so a tip whose visibility is GONE stays hidden
		// even after its text is set.
		if (tv_find_pwd_confirm_error_tip.getVisibility() == View.INVISIBLE) {
			tv_find_pwd_confirm_error_tip.setVisibility(View.VISIBLE);
		}
		tv_find_pwd_confirm_error_tip.setText(resId);
	}
	
	/**
	 * Static, so the 500 ms guard is shared across all instances of this activity.
	 */
	public static long lastClickTime;
	 public static boolean isFastDoubleClick() {
			long time = System.currentTimeMillis();
			long timeD = time - lastClickTime;
			// It is updated only when a click is accepted. Clicks at 0, 300 and 600 ms give the
			// results accepted, rejected (300 < 500) and accepted (600 - 0 = 600).
			if (timeD < 500) {
				return true;
			}
			lastClickTime = time;
			return false;
	}
	
	@Override
	public void onClick(View v) {
		if (isFastDoubleClick()) {
			return;
		}
		int viewid = v.getId();
		if (viewid == ResourceProxy.getResource(this, "id", "btn_findpwd_confirm_ok_and_login")) {
			// Checks run in order: empty code, empty password, code pattern, password pattern,
			// then network, and only the first failure is shown. The code is trimmed but the
			// password is not, so spaces count toward it.
			tv_find_pwd_confirm_error_tip.setText("");
			captcha = et_findpwd_confirm_verify_code.getText().toString().trim();
			newPassword = et_findpwd_confirm_new_password.getText().toString();
			if (TextUtils.isEmpty(captcha)) {
				showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lg_string_captcha_is_empty"));
			} else if (TextUtils.isEmpty(newPassword)) {
				showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lg_string_password_is_empty"));
			} else if (!AccountNameChecker.isValidCaptcha(captcha)) {
				showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lg_string_captcha_pattern_is_wrong"));
			} else if (!AccountNameChecker.isValidPassword(newPassword)) {
				showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lg_string_password_pattern_is_wrong"));
			} else if (!ToolApi.hasNetwork(LgFindPasswordConfirmActivity.this)) {
				showErrorTip(ResourceProxy.getResource(this, "string", "com_lenovo_lg_string_no_net_work"));
			} else {
				modifyPassword();
			}
		} else if (viewid == ResourceProxy.getResource(this, "id", "tv_findpwd_confirm_reget_code")) {
			getCaptchaFromServer();
		} else if (viewid == ResourceProxy.getResource(this, "id", "iv_findpwd_confirm_visible_password")) {
			if (!isPasswordVisibal) {
				et_findpwd_confirm_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				iv_findpwd_confirm_visible_password.setBackgroundResource(ResourceProxy.getIdentifier( this, "drawable", "password_visible_icon"));
			} else {
				et_findpwd_confirm_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				iv_findpwd_confirm_visible_password.setBackgroundResource(ResourceProxy.getIdentifier( this, "drawable", "password_invisible_icon"));
			}
			// 反转标志
			isPasswordVisibal = !isPasswordVisibal;
			// Puts the cursor back at the end of the text after the transformation method changes.
			et_findpwd_confirm_new_password.setSelection(et_findpwd_confirm_new_password.length());
		}
	}
	
	private void startCount() {
		tv_findpwd_confirm_reget_code.setEnabled(false);
		tv_findpwd_confirm_reget_code.setClickable(false);
		// A fresh Timer and CountTask are needed after each countdown, because a cancelled
		// TimerTask cannot be scheduled again. CountTask nulls both fields when it finishes, and
		// the resend link is enabled only after that.
		if (timer == null) {
			timer = new Timer();
		}
		if (countTask == null) {
			countTask = new CountTask();
		}
		// The first tick runs at once. With count at 60 the link shows 59 immediately, reaches 0
		// after 59 more seconds, and on the next tick count is reset to 60 and the link is
		// re-enabled.
		timer.schedule(countTask, 0, 1000);
	}
	
	public class CountTask extends TimerTask {

		private CountTask() {
		}

		@Override
		public void run() {
			if (count > 0) {
				count--;
				handler.sendEmptyMessage(0);
			} else {
				count = 60;
				countTask.cancel();
				countTask = null;
				timer = null;
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Created when the activity is constructed, so its messages are handled on the main thread,
	 * where the reget view can be updated safely. Message 0 shows the remaining seconds greyed out
	 * and disabled; any other message shows the resend text and enables the link.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String status =getString(ResourceProxy.getResource(LgFindPasswordConfirmActivity.this, "string", "com_lenovo_lg_string_second_text"));
				tv_findpwd_confirm_reget_code.setText(count + status);
				tv_findpwd_confirm_reget_code.setTextColor(Color.parseColor("#d1d1d1"));
				tv_findpwd_confirm_reget_code.setClickable(false);
				tv_findpwd_confirm_reget_code.setEnabled(false);
			} else {
				String status = getString(ResourceProxy.getResource(LgFindPasswordConfirmActivity.this, "string", "com_lenovo_lg_registersuccess_string_resend"));
				tv_findpwd_confirm_reget_code.setText(status);
				tv_findpwd_confirm_reget_code.setTextColor(Color.parseColor("#60b43c"));
				tv_findpwd_confirm_reget_code.setClickable(true);
				tv_findpwd_confirm_reget_code.setEnabled(true);
			}
		}
	};
	
	/**
	 * Stores the listener in the static callback field, where it stays until it is replaced.
	 */
	public static void setCallback(OnAuthenListener listener) {callback = listener;}
	
	private void modifyPassword() {
		if (modifyPasswordTask == null) {
			modifyPasswordTask = new ModifyPasswordTask();
		}
		modifyPasswordTask.execute();
	}
	
	private void getCaptchaFromServer() {
		// The null check stops a second request while one is pending; onPostExecute clears the
		// field so the next tap can request again.
		if (getCaptchaTask == null) {
			getCaptchaTask = new GetCaptchTask();
			getCaptchaTask.execute();
		}
	}
	
	public class GetCaptchTask extends AsyncTask<Void, Void, String> {
		private GetCaptchTask() {
		}

		@Override
		public void onPreExecute() {
			bIsRunningTask = true;
		}

		@Override
		public String doInBackground(Void... params) {
			return AccountServerApi.requestVerifyCode(LgFindPasswordConfirmActivity.this, account,2,"+86",null);
		}

		@Override
		public void onPostExecute(String responseResult) {
			// The countdown restarts whatever the result, so a failed request still makes the user
			// wait before retrying.
			getCaptchaTask = null;
			startCount();
			// Only 10000 shows no tip; 0135 gets its own message and every other result, null
			// included, gets the generic capture-failure message.
			if (!"10000".equals(responseResult)) {
				if ("0135".equals(responseResult)) {
					showErrorTip(ResourceProxy.getResource(LgFindPasswordConfirmActivity.this, "string", "com_lenovo_lg_string_invalid_param_request"));
				}else {
					showErrorTip(ResourceProxy.getResource(LgFindPasswordConfirmActivity.this, "string", "com_lenovo_lg_string_failed_get_captcha"));
				}
			}
			bIsRunningTask = false;
			}

	}
	
	@SuppressLint("NewApi")
	public class ModifyPasswordTask extends AsyncTask<Void, Void, String> {

		private ModifyPasswordTask() {
		}

		@Override
		public void onPreExecute() {
			btn_findpwd_confirm_ok_and_login.setEnabled(false);
			bIsRunningTask = true;
		}

		@Override
		public String doInBackground(Void... params) {
			return AccountServerApi.modifyPassword(LgFindPasswordConfirmActivity.this, account, 2, captcha, newPassword,"+86");
		}

		@Override
		public void onPostExecute(String responseResult) {
			LogUtil.i("test", "===ModifyPasswordTask onPostExecute===" + responseResult);
			// The button is re-enabled and the task reference cleared before the result is
			// handled, so a failed attempt can be retried.
			btn_findpwd_confirm_ok_and_login.setEnabled(true);
			modifyPasswordTask = null;
			// A null or empty result shows the server error tip. A non-empty code other than
			// 10000, 0140, 0135 or 0170 shows no message, and the tip stays as cleared by onClick.
			if (responseResult != null && !responseResult.isEmpty()) {
			if ("10000".equals(responseResult)) {
				if (callback != null){
					LgStartLoginingGameActivity.setCallback(callback);
				}
				// The login screen receives the account and the new password and is started with
				// startgametype 3 before closeAllActivity is called.
				Intent intentLogining = new Intent(LgFindPasswordConfirmActivity.this, LgStartLoginingGameActivity.class);
				intentLogining.putExtra("rid", rid);
				intentLogining.putExtra("username", account);
				intentLogining.putExtra("password", newPassword);
				Bundle bundle = new Bundle();
				bundle.putInt("startgametype", 3);
				intentLogining.putExtras(bundle);
				startActivity(intentLogining);
				closeAllActivity();
			} else if ("0140".equals(responseResult)){
				showErrorTip(ResourceProxy.getResource(LgFindPasswordConfirmActivity.this, "string", "com_lenovo_lg_string_wrong_captcha"));
			}else if ("0135".equals(responseResult)){
				showErrorTip(ResourceProxy.getResource(LgFindPasswordConfirmActivity.this, "string", "com_lenovo_lg_string_invalid_param_request"));
			}else if ("0170".equals(responseResult)){
				showErrorTip(ResourceProxy.getResource(LgFindPasswordConfirmActivity.this, "string", "com_lenovo_lg_string_password_pattern_is_wrong"));
			}
			}else {
				showErrorTip(ResourceProxy.getResource(LgFindPasswordConfirmActivity.this, "string", "com_lenovo_lg_string_wrong_server"));
			}
			bIsRunningTask = false;
			}
	}
}
