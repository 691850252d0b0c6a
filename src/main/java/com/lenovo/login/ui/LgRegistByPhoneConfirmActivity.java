/*
 * Second step of phone-number registration: shows the number an SMS code was sent to, checks the
 * code the user types and runs a registration task that, on success, opens the game-login screen.
 * The resend button starts disabled behind a one-minute countdown. The first resend press with an
 * empty image-code field only reveals and loads a captcha image. A later press sends the image
 * code with the phone number to request a new SMS. The shared flag isRunningTask, set by both
 * background tasks, blocks the back key while a request is in flight.
 */
package com.lenovo.login.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.advertise.ToolApi;
import com.lenovo.game.utility.ResourceProxy;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.auth2.AccountNameChecker;
import app.auth2.ErrorCodes;
import app.registration.AccountServerApi;
import app.registration.ApiResult;

@SuppressLint("NewApi")
public class LgRegistByPhoneConfirmActivity extends LgBaseActivity implements View.OnClickListener {
    /**
     * Static, so it outlives this screen; it is handed on to the login screen when registration
     * succeeds.
     */
    public static OnAuthenListener callback;

    public TextView phoneNumberView;
    public EditText verifyCodeText;
    public Button resendButton;
    public Button commitButton;

    public String mPhone;
    public String verifyCode;
    public String rid;
    public ImageView iv_step2_imagecode;
    public LinearLayout ll_step2_imagecode;
    public EditText et_step2_imagecode;
    public String imageCodeStr = "";
    public GetSMSVerifyCodeTask getSMSVerifyCodeTask;
    public RegistTask registTask;
    /**
     * True from a task's onPreExecute until its onPostExecute or onCancelled; onBackPressed
     * ignores the back key while it is set.
     */
    public boolean isRunningTask = false;
    public TextView privacyLink;
    public String strSecondText;
    public TextView errorMsg;

    @Override
    public String getCustomTitle() {
        return getString(stringInternal("title_regist"));
    }

    @Override
    public void onBackPressed() {
        // The back key does nothing while a send or register request runs, so the user cannot
        // leave with a task still updating this screen's views.
        if (!isRunningTask) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == id("resend_btn")) {
            resend();
        } else if (viewId == id("commit_btn")) {

            // Registration starts only after local checks pass; checkInput writes the reason to
            // errorMsg otherwise.
            if (checkInput()) {
                startRegist();
            }

        } else if(viewId == id("privacylink"))  {
            Intent intent = new Intent();
            intent.setData(Uri.parse("https://passport.example/staticid/zh/privacy.html"));
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance closes itself instead of restoring state.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setContentView(ResourceProxy.getResource(this, "layout", "com_lenovo_lg_activity_regist_by_phone_step2"));
        setFinishOnTouchOutside(false);
        rid = getIntent().getStringExtra("authtokenType");

        mPhone = getIntent().getStringExtra("registAccount");

        strSecondText = getString(ResourceProxy.getResource(this, "string", "com_lenovo_lg_string_second_text"));

        verifyCodeText = (EditText) findViewById(id("verify_code_etext"));
        phoneNumberView = (TextView) findViewById(id("phone_send"));
        // The phone number must have at least 11 characters or substring throws; for example
        // "13812345678" is shown as "138 1234 5678".
        String phone = String.format("%s %s %s",
                mPhone.substring(0, 3),
                mPhone.substring(3, 7),
                mPhone.substring(7, 11));
        phoneNumberView.setText(phone);

        resendButton = (Button) findViewById(id("resend_btn"));
        resendButton.setOnClickListener(this);

        commitButton = (Button) findViewById(id("commit_btn"));
        commitButton.setOnClickListener(this);

        privacyLink = (TextView) findViewById(ResourceProxy.getIdentifier(this, "id", "privacylink"));
        privacyLink.setOnClickListener(this);

        errorMsg = (TextView) findViewById(id("error_msg"));

        // Resend starts disabled and grey because an SMS was just sent; the countdown's onFinish
        // re-enables it through reset.
        resendButton.setEnabled(false);
        resendButton.setTextColor(Color.parseColor("#d1d1d1"));

        new CountDown(ONE_MINUTE).start();


        ll_step2_imagecode = (LinearLayout) findViewById(id("ll_step2_imagecode"));
        // The captcha row stays hidden until the first resend press.
        ll_step2_imagecode.setVisibility(View.GONE);
        et_step2_imagecode = (EditText) findViewById(id("et_step2_imagecode"));
        iv_step2_imagecode = (ImageView) findViewById(id("iv_step2_imagecode"));
        iv_step2_imagecode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the captcha image fetches a fresh one.
                loadImageCode();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private boolean checkInput() {
        // Stored in the field so RegistTask can later pass the same code to the login screen.
        verifyCode = verifyCodeText.getText().toString();

        if (TextUtils.isEmpty(verifyCode)) {
            errorMsg.setText(stringInternal("error_empty_verycode"));
            return false;
        }

        // Checks run in order (empty, format, network), so only the first failure is shown.
        if (!AccountNameChecker.isValidVerifyCode(verifyCode)) {
            errorMsg.setText(ResourceProxy.getResource(this, "string", "com_lenovo_lg_string_captcha_pattern_is_wrong"));
            return false;
        }

        if (!ToolApi.hasNetwork(this)) {
            errorMsg.setText(ResourceProxy.getResource(this, "string", "com_lenovo_lg_string_no_net_work"));
            return false;
        }

        return true;
    }

    private void startRegist() {
        // A non-null registTask means a request is in flight; the task sets it back to null when
        // it finishes or is cancelled, so repeated taps never start a second request.
        if (registTask == null) {
            registTask = new RegistTask();
            registTask.registWithPhone(mPhone, verifyCode, getPhoneAreaCode());
        }
    }

    private void resend() {
        errorMsg.setText("");
        // First press with an empty captcha field: load the image, show the row and ask for input,
        // without sending anything.
        if (null != et_step2_imagecode && TextUtils.isEmpty(et_step2_imagecode.getText().toString())) {
            loadImageCode();
            ll_step2_imagecode.setVisibility(View.VISIBLE);
            errorMsg.setText(stringInternal("string_please_input_catcha"));
        } else {
            imageCodeStr = et_step2_imagecode.getText().toString();
            // The task field is cleared only in reset, so a second press while a request is
            // pending is ignored.
            if (getSMSVerifyCodeTask == null) {
                getSMSVerifyCodeTask = new GetSMSVerifyCodeTask();
                getSMSVerifyCodeTask.execute(mPhone, imageCodeStr);
            }
        }
    }

    public class GetSMSVerifyCodeTask extends AsyncTask<String, Void, ApiResult> {

        private GetSMSVerifyCodeTask() {
        }

        @Override
        public void onPreExecute() {
            resendButton.setTextColor(Color.parseColor("#d1d1d1"));
            resendButton.setEnabled(false);
            // Disabled before the request so the user cannot send twice.
            isRunningTask = true;
        }

        @Override
        public ApiResult doInBackground(String... params) {

            // params are the phone number and the image code, in the order given to execute in
            // resend.
            return AccountServerApi.requestRegisterSmsCode(getBaseContext(), params[0], params[1]);
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (result.isSuccess()) {
                // On success the button stays disabled for another minute; onFinish calls reset
                // when the countdown ends.
                new CountDown().start();
            } else {
                String faultcode = result.getMessage();
                // A too-short image code is reported as a captcha error
                if (!TextUtils.isEmpty(imageCodeStr) && imageCodeStr.length() < 3) {
                    faultcode = "USS-0140";
                }
                if (!TextUtils.isEmpty(faultcode))
                    errorMsg.setText(ErrorCodes
                            .resolveVerifyCodeError(getBaseContext(), faultcode));
                // The captcha is reloaded after a failure, and reset re-enables resend at once,
                // with no countdown.
                loadImageCode();
                reset();
                errorMsg.setText(ErrorCodes.resolveVerifyCodeError(getBaseContext(), faultcode));
            }
            isRunningTask = false;
        }

    }

    private void reset() {
        resendButton.setText(getString(ResourceProxy.getResource(this, "string", "com_lenovo_lg_string_send_again")));
        resendButton.setEnabled(true);
        resendButton.setTextColor(Color.parseColor("#60b43c"));
        // Clearing the task reference is what lets resend start a new request.
        getSMSVerifyCodeTask = null;
    }


    public class RegistTask extends LgBaseActivity.RegistAndLoginTask {

        private RegistTask() {
            super();
        }

        @Override
        public void onCancelled() {
            if (commitButton != null)
                commitButton.setEnabled(true);
            // Cleared so the next commit tap can create a new task.
            registTask = null;
            errorMsg.setText(ErrorCodes
                    .resolveRegistError(
                            getBaseContext(),
                            getError()));
            isRunningTask = false;
        }

        @Override
        public void onPreExecute() {
            if (commitButton != null)
                commitButton.setEnabled(false);
            isRunningTask = true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            registTask = null;
            Intent intent = new Intent();
            // RESULT_OK is set whether or not registration succeeded.
            setResult(RESULT_OK, intent);
            if (commitButton != null)
                commitButton.setEnabled(true);
            if (result) {
                if (callback != null) {
                    // The static callback is passed on before the login screen starts, so it is in
                    // place when that screen reads it.
                    LgStartLoginingGameActivity.setCallback(callback);
                }
                Intent loginIntent = new Intent(LgRegistByPhoneConfirmActivity.this, LgStartLoginingGameActivity.class);
                loginIntent.putExtra("rid", rid);
                loginIntent.putExtra("username", mPhone);
                loginIntent.putExtra("verifycode", verifyCode);
                Bundle mBundle = new Bundle();
                // startgametype 2 is the value this registration path sends;
                // LgStartGameErrorActivity passes it on unchanged when the user retries.
                mBundle.putInt("startgametype", 2);
                loginIntent.putExtras(mBundle);
                startActivity(loginIntent);
                closeAllActivity();
            } else {
                errorMsg.setText(ErrorCodes.resolveRegistError(getBaseContext(),
                        getError()));
            }

            isRunningTask = false;
        }

        @Override
        public void onProgressUpdate(Boolean... values) {

        }
    }

    public class CountDown extends CountDownTimer {
        public CountDown() {
            // Ticks every 500 ms, so the shown second count refreshes twice a second.
            super(ONE_MINUTE, 500);
        }

        public CountDown(long millisInFuture) {
            super(millisInFuture, 500);
        }

        @Override
        public void onFinish() {
            reset();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down; 59500 ms left shows "59" followed by strSecondText.
            long second = millisUntilFinished / 1000;
            resendButton.setText(String.format("%d" + strSecondText,
                    second));
        }

    }

    public static void setCallback(OnAuthenListener mcallback) {

        callback = mcallback;
    }

    private String getPhoneAreaCode() {
        // The area code comes from a string resource, not from user input.
        return getString(stringInternal("phone_area_code"));
    }

    private void loadImageCode() {
        if (null != iv_step2_imagecode) {
            // The listener methods are empty; the image loader fills iv_step2_imagecode itself.
            AccountServerApi.loadVerifyImage(this, iv_step2_imagecode, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }
}
