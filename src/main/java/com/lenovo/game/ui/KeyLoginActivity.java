/*
 * Shows a short welcome strip after login with the account name passed in the intent, greeting the
 * user as new or returning depending on whether AccountAuthHelper reports a stored username. The
 * static startActivity stores the listener before launching, so the click handler and onDestroy
 * find it already set. The strip closes itself after a delay read from app metadata, or when the
 * switch-account button reports onSwichAccount. onDestroy reports onDismis only for a close that
 * was not a switch and not a configuration change.
 */
package com.lenovo.game.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.game.listener.OnKeyLoginListener;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.Utility;

import app.floatball.AccountAuthHelper;

/**
* ClassName Key Login Welcome User Interface
*/
public class KeyLoginActivity extends Activity {

	/**
	 * Looks the name up in this app's package; for any type other than "id" it is first prefixed,
	 * so ("string","x") looks up "com_lenovo_lsf_x" while ("id","x") looks up "x". A null context
	 * gives -1, and an unmatched name gives getIdentifier's 0.
	 */
	public static int getIdentifier(Context context, String type, String name) {
		int id = -1;
		if (context == null) {
			return id;
		}
		if (!"id".equals(type)) {
			name = "com_lenovo_lsf_" + name;
		}

		id = context.getResources().getIdentifier(name, type, context.getPackageName());
		return id;
	}

	public TextView mName; // user account name
	public Button mAccountManager; // account details

	/**
	 * Set by the switch button so onDestroy can tell a switch from a plain dismissal.
	 */
	public boolean isClickSwich;
	public String mUserName; // username
	public static final String KEY_ACCOUNT = "account";

	/**
	 * Static so it can be set by startActivity before any instance exists; only onDestroy's
	 * dismissal path clears it.
	 */
	public static OnKeyLoginListener mKeyLoginListener;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs once the window is attached, when the decor view has window layout params to change
		// in place: a full-width strip at the top, offset down by the status bar height, with a
		// height of 45 passed through getDensityDimen.
		View decorView = getWindow().getDecorView();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decorView.getLayoutParams();
		lp.gravity = Gravity.TOP;
		lp.y = ToastDialog.getStatusbarHeight(this);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = Utility.getDensityDimen(getBaseContext(), 45);
		getWindowManager().updateViewLayout(decorView, lp);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceProxy.getLayout(this, "com_lenovo_lsf_sso_suss"));
		mUserName = getIntent().getStringExtra(KEY_ACCOUNT);

		TextView toast = (TextView) findViewById(getIdentifier(this, "id", "keylogin_toast_logined")); //show logined title
        // An empty stored username selects the first-time greeting; any other value selects the
        // come-back greeting.
        if (TextUtils.isEmpty(AccountAuthHelper.INIT.getUserName(this))){ //first time
			toast.setText(getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_welcome_text")));
		}else {
			toast.setText(getString(ResourceProxy.getResource(this, "string", "com_lenovo_lsf_string_welcome_comeback")));
		}
		mName = (TextView) findViewById(getIdentifier(this, "id", "keylogin_name")); //show user's name
		mName.setText(mUserName);
		mAccountManager = (Button) findViewById(getIdentifier(this, "id", "account_manager"));
		if (mAccountManager != null) {
			mAccountManager.setOnClickListener(new View.OnClickListener() { //switch account

				@Override
				public void onClick(View v) {
					// Set before finish so the onDestroy that follows skips onDismis.
					isClickSwich=true;
					AnalyticsDataHelper.trackEvent("lenovoid_swich_account", "switch_account");
					AnalyticsDataHelper.trackEventCommon("lenovosdk", "sdk_logout");
					mKeyLoginListener.onSwichAccount();
					finish();
				}
			});
		}

        //display time in seconds, 3 by default
        String delayStr = Utility.getLenovoMetaData("lenovoid:welcomeFrame", this);
        // No metadata keeps 3 seconds; values at or below zero become 0, above 10 fall back to 3,
        // and unparsable text also gives 3. For example "5" gives 5 and "15" gives 3.
        int delay = 3;
        if (!TextUtils.isEmpty(delayStr)) {
            try {
                delay = Integer.parseInt(delayStr);
                if (delay <= 0) {
                    delay = 0;
                }else if(delay > 10){
                    delay = 3;
                }

            }catch (NumberFormatException e){
                e.printStackTrace();
                delay = 3;
            }
        }

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The switch button may already have finished the activity, so finish is skipped
				// then.
				if(!KeyLoginActivity.this.isFinishing()){
					KeyLoginActivity.this.finish();
				}
				
			}
		}, delay * 1000);
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a timed or other dismissal notifies, not a switch or a recreation for a
		// configuration change. The static listener is then cleared so it is not kept past this
		// screen.
		if (mKeyLoginListener != null && !isClickSwich && !isChangingConfigurations()) {
			mKeyLoginListener.onDismis();
			mKeyLoginListener = null;
		}
	}


	/**
	 * Start the welcome activity
	 * @param username user account name
	 */
	public static void startActivity(Context context, String username, OnKeyLoginListener listener) {
		// Stored before launching, so it stays set even if startActivity throws and the exception
		// is only printed.
		mKeyLoginListener = listener;
		try {
			Intent intent = new Intent(context, KeyLoginActivity.class);
			intent.putExtra(KEY_ACCOUNT, username);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); //bring an existing instance to front
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
