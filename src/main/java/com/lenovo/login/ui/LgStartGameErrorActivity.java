/*
 * Error screen shown after a failed game start, with two ways out. Retry reopens
 * LgStartLoginingGameActivity with the same rid, credentials, verify code and start type it
 * received. Going back, by button or back key, opens LgPsLoginCommonActivity with rid, username
 * and password. The error text comes from the ErrorManager singleton rather than from the intent.
 * The static callback is passed on to whichever screen is opened next.
 */
package com.lenovo.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.utility.ResourceProxy;

import app.auth2.ErrorManager;

public class LgStartGameErrorActivity extends Activity implements View.OnClickListener {

    public Button mRetryBtn = null;
    public ImageButton mBackImgBtn = null;
    public TextView mErrorTv = null;
    public String mRid;
    public int mStartGameType;
    public String mUserName;
    public String mPassword;
    public String mVerifyCode;
    public static OnAuthenListener callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance closes itself instead of restoring state.
        if (savedInstanceState != null) {
            finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceProxy.getLayout(this, "com_lenovo_lg_activity_startgame_error"));
        Intent i = getIntent();
        mRid = i.getStringExtra("rid");
        mUserName = i.getStringExtra("username");
        mPassword = i.getStringExtra("password");
        mVerifyCode = i.getStringExtra("verifycode");
        // getExtras() must not be null here. A missing "startgametype" reads as 0, and that value
        // is passed on if the user retries.
        mStartGameType = i.getExtras().getInt("startgametype");
        initView();
    }

    private void initView() {
        mRetryBtn = (Button) findViewById(ResourceProxy.getIdentifier(this, "id",
                "tv_startgame_error_retry"));
        mRetryBtn.setOnClickListener(this);
        mBackImgBtn = (ImageButton) findViewById(ResourceProxy.getIdentifier(this, "id",
                "tv_startgame_error_goback"));
        mBackImgBtn.setOnClickListener(this);
        mErrorTv = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id", "error_title"));
        String message = ErrorManager.getInstance().getMessage();
        // With a null or empty message the layout's default error text stays.
        if (message != null && !"".equalsIgnoreCase(message)) {
            mErrorTv.setText(message);
        }
    }

    @Override
    public void onClick(View view) {
        // Resource ids are looked up on each click, since this class has no id helper.
        if (view.getId() == ResourceProxy.getIdentifier(this, "id", "tv_startgame_error_retry")) {
            if (callback != null) {
                // The callback is set on the target before it starts, so it is there when the
                // target screen reads it.
                LgStartLoginingGameActivity.setCallback(callback);
            }
            Intent intent = new Intent(LgStartGameErrorActivity.this,
                    LgStartLoginingGameActivity.class);
            Bundle mBundle = new Bundle();
            intent.putExtra("rid", mRid);
            mBundle.putInt("startgametype", mStartGameType);
            intent.putExtras(mBundle);
            intent.putExtra("username", mUserName);
            intent.putExtra("password", mPassword);
            // Both username/password and verify code are forwarded; the retried screen gets
            // whatever the original launch carried.
            intent.putExtra("verifycode", mVerifyCode);
            startActivity(intent);
        } else if (view.getId() == ResourceProxy.getIdentifier(this, "id",
                "tv_startgame_error_goback")) {
            goBack();
        }
        // Runs for any click, so this screen closes whether it went to retry, went back or
        // neither.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same route as the back button instead of just closing.
        goBack();
        finish();
    }

    private void goBack() {
        if (callback != null) {
            LgPsLoginCommonActivity.setCallback(callback);
        }
        Intent intent = new Intent(LgStartGameErrorActivity.this,
                LgPsLoginCommonActivity.class);
        Bundle mBundle = new Bundle();
        // The bundle added here is empty. Verify code and start type are not passed to the login
        // screen.
        intent.putExtras(mBundle);
        intent.putExtra("rid", mRid);
        intent.putExtra("username", mUserName);
        intent.putExtra("password", mPassword);
        startActivity(intent);
    }

    public static void setCallback(OnAuthenListener mcallback) {

        // Must be called before this screen starts for the callback to be passed on.
        callback = mcallback;
    }

}
