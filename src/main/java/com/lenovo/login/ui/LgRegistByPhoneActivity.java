/*
 * Runs the first step of phone-number registration. It validates the number, the image code and
 * the network, then a background task checks that the number is free, then a second task asks the
 * server for an SMS code using the typed image code. On success it opens
 * LgRegistByPhoneConfirmActivity with the number and rid; on failure it shows a resolved error and
 * reloads the image code. The register button stays disabled from the start of the check until a
 * rejection or the SMS reply.
 */
package com.lenovo.login.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class LgRegistByPhoneActivity extends LgBaseActivity implements
        View.OnClickListener {

    public EditText phoneEText;
    public TextView errorMessage;
    public Button registBtn;
    /**
     * Both task fields are non-null while that task runs; each task clears its own field in
     * onPostExecute, and only then can a later click start a new one.
     */
    public GetSMSVerifyCodeTask getSMSVerifyCodeTask;
    public CheckIsCanUseTask checkIsCanUseTask;
    /**
     * True only while the availability check runs, and back presses are ignored then; it is
     * cleared before the SMS request finishes.
     */
    public boolean isRunningTask = false;


    public ImageView iv_imagecode;
    public EditText et_imagecode;
    public String rid;
    public static OnAuthenListener callback;

    @Override
    public String getCustomTitle() {
        return getString(stringInternal("title_regist"));
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the system is recreating the screen, and it closes instead
        // of restoring.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setContentView(ResourceProxy.getResource(this, "layout",
                "com_lenovo_lg_activity_regist_by_phone_step1"));
        this.setFinishOnTouchOutside(false);
        // rid arrives under authtokenType and is passed on under the same key in gotoSecond.
        rid = this.getIntent().getStringExtra("authtokenType");
        initUi();

    }



    private void checkIsRegist() {
        // A second click during a running check is ignored, since the field is only cleared in
        // onPostExecute.
        if (checkIsCanUseTask == null) {
            checkIsCanUseTask = new CheckIsCanUseTask();
            checkIsCanUseTask.execute();
        }
    }

    @SuppressLint("NewApi")
    private void getVerifyCode(String phone) {
        // Only one SMS request runs at a time. It goes to the number that was checked; the image
        // code is read here on the UI thread.
        if (getSMSVerifyCodeTask == null) {
            getSMSVerifyCodeTask = new GetSMSVerifyCodeTask();
            getSMSVerifyCodeTask.execute(phone,
                    et_imagecode.getText().toString());

        }
    }

    /**
     * Starts the confirm step with the number the SMS was requested for.
     */
    private void gotoSecond(String phone) {
        Intent intent = new Intent(this, LgRegistByPhoneConfirmActivity.class);
        intent.putExtra("registAccount", phone);
        intent.putExtra("authtokenType", rid);
        startActivity(intent);

    }

    /**
     * Writes the first failing reason into errorMessage and returns false. The order is empty
     * number, number rejected by AccountNameChecker.isValidPhone, empty image code, then no
     * network. On success it leaves the old text; onClick clears it.
     */
    private boolean checkInputAndNetwork() {
        if (TextUtils.isEmpty(phoneEText.getText())) {
            errorMessage.setText(stringInternal("error_empty_phone"));
        } else if (!AccountNameChecker.isValidPhone(phoneEText.getText()
                .toString())) {
            errorMessage.setText(stringInternal("error_wrong_phone"));
        } else if (TextUtils.isEmpty(et_imagecode.getText().toString())) {
            errorMessage.setText(stringInternal("error_empty_verycode"));
        } else if (!ToolApi.hasNetwork(this)) {
            errorMessage.setText(stringInternal("string_no_net_work"));
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == id("regist_btn")) {
            if (checkInputAndNetwork()) {

                errorMessage.setText("");
                // Starts the availability check; the SMS request follows only from its
                // onPostExecute.
                checkIsRegist();
            }
        } 
    }


    @SuppressLint("NewApi")
    public class CheckIsCanUseTask extends AsyncTask<Void, Void, Boolean> {
        public String phone;

        private CheckIsCanUseTask() {
        }

        @Override
        public void onPreExecute() {
            // The number is read here on the UI thread, before doInBackground uses it.
            if (registBtn != null) {
                registBtn.setEnabled(false);
            }
            
            isRunningTask = true;
            phone = phoneEText.getText().toString();
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            return AccountServerApi.isAccountUsable(
                    LgRegistByPhoneActivity.this, phone);
        }

        @Override
        public void onPostExecute(Boolean result) {
            checkIsCanUseTask = null;
            // A false result re-enables the button and shows the taken-number message. A true
            // result leaves the button disabled while the SMS task runs.
            if (!result) {
                if (registBtn != null) {
                    registBtn.setEnabled(true);
                }
                
                errorMessage.setText(ResourceProxy.getResource(
                        LgRegistByPhoneActivity.this, "string",
                        "com_lenovo_lg_error_uss_0104"));
            } else {
                getVerifyCode(phone);
            }
            
            // Cleared after the SMS task is started, so back works again while that request is in
            // flight.
            isRunningTask = false;
        }

    }

    public class GetSMSVerifyCodeTask extends
            AsyncTask<String, Void, ApiResult> {

        public String phone;

        private GetSMSVerifyCodeTask() {
        }

        public String getPhone() {
            return phone;
        }

        @Override
        public ApiResult doInBackground(
                String... params) {
            // Stored in the background and read by getPhone in onPostExecute, which runs after
            // doInBackground.
            phone = params[0];
            return AccountServerApi.requestRegisterSmsCode(
                    getBaseContext(), params[0], params[1]);
        }

        @Override
        public void onPostExecute(
                ApiResult result) {
            getSMSVerifyCodeTask = null;
            if (registBtn != null) {
                registBtn.setEnabled(true);
            }
            
            // On success the confirm screen is started, and the shared listener is then copied
            // into its static field.
            if (result.isSuccess()) {
                gotoSecond(getPhone());
                if (callback != null) {
                    LgRegistByPhoneConfirmActivity.setCallback(callback);
                }
            } else {
                String imageCode = et_imagecode.getText().toString();
                String msg = result.getMessage();
                // A non-empty image code shorter than 3 characters replaces the server message
                // with "USS-0140". Example: "ab" gets that code, "abcd" keeps the server message,
                // and an empty code also keeps it.
                if (!TextUtils.isEmpty(imageCode) && imageCode.length() < 3) {
                    msg = "USS-0140";
                }
                if (!TextUtils.isEmpty(msg)) {
                    errorMessage
                            .setText(ErrorCodes.resolveVerifyCodeError(getBaseContext(), msg));

                }
                // After any failure a fresh image is loaded, so the next attempt needs a new code.
                loadImageCode();
            }
        }

    }

    private void initUi() {
        phoneEText = (EditText) findViewById(id("phone_etext"));
        errorMessage = (TextView) findViewById(id("error_msg"));
        registBtn = (Button) findViewById(id("regist_btn"));
        iv_imagecode = (ImageView) findViewById(id("iv_imagecode"));
        iv_imagecode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadImageCode();
            }

        });
        et_imagecode = (EditText) findViewById(id("et_imagecode"));
        registBtn.setOnClickListener(this);
        // The first image code is loaded as soon as the form is built.
        loadImageCode();
    }

    private void loadImageCode() {
        if (iv_imagecode != null) {

            // All listener callbacks are empty, so load progress and failures change nothing on
            // screen.
            AccountServerApi.loadVerifyImage(LgRegistByPhoneActivity.this, iv_imagecode, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String url, View view) {
                }

                @Override
                public void onLoadingFailed(String url, View view,
                        FailReason failReason) {
                }

                @Override
                public void onLoadingCancelled(String url, View view) {
                }

                @Override
                public void onLoadingComplete(String url, View view, Bitmap loadedImage) {

                }

            });
        }
    }

    public static void setCallback(OnAuthenListener mCallback) {
        callback = mCallback;
    }

    @Override
    public void onBackPressed() {
        // While the availability check runs the back press is swallowed; otherwise default back
        // handling applies.
        if (!isRunningTask) {
            super.onBackPressed();
        }
    }

}
