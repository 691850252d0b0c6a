/*
 * Shows a login form for an account name and password, with a drop-down of account names stored on
 * the device and any error text passed in by the launching intent. Every click goes through one
 * handler. It first drops taps that come within 500 ms of the last accepted tap, then toggles
 * password masking, clears the name, opens password recovery for a result, validates and hands off
 * to LgStartLoginingGameActivity, or opens phone registration. A static OnAuthenListener is copied
 * into the next screen's static setter before each launch. A close-all broadcast receiver is
 * registered on the first resume and unregistered on destroy.
 */
package com.lenovo.login.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.userauth.UserAuthManager;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.advertise.ToolApi;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.Utility;
import com.lenovo.game.receiver.CloseSdkReceiver;

import account.storage.AccountFacade;

public class LgPsLoginCommonActivity extends Activity implements View.OnClickListener {

    /**
     * Request id from the intent, passed on to the logging-in and recovery screens as rid and to
     * registration under the key authtokenType.
     */
    public String rid;
    /**
     * Stored account names that back the adapter; the click and focus listeners open the drop-down
     * only when this has at least one entry.
     */
    public String[] autoStrs;
    public TextView titleText;
    public AutoCompleteTextView atAccount;
    public Button bShowPw;
    /**
     * Read and flipped by the show-password button; it starts false, so the first tap takes the
     * masking branch.
     */
    public boolean showPSW;
    public EditText edPassword;
    public TextView bFindPw;
    public Button bClearAccountName;
    public Button bLogin;
    public Button bRegister;
    public TextView commonError;
    public static final int REQUEST_FINDPWD_CODE = 6;
    public CloseSdkReceiver closeSdkReceiver;
    /**
     * Filled from the intent in onCreate, then overwritten from the form fields each time Login is
     * tapped.
     */
    public String userName;
    public String password;
    /**
     * Set only by showErrorLayout and cleared by hideErrorMessage; the focus listeners use it to
     * hide the error when a field is entered again.
     */
    public boolean isErrorShowing;
    /**
     * Static, so one listener is shared by every instance; callers set it through setCallback
     * before starting this screen.
     */
    public static OnAuthenListener callback;
    public ArrayAdapter<String> adapter;
    /**
     * Static, so a tap on one instance also counts against taps on another.
     */
    public static long lastClickTime; // 用于判断是否双击操作
    public String mCallAppName = null;
    /**
     * 初始化组件
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the system is recreating this screen, and it closes at once
        // instead of rebuilding the form.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        // Translucent status bar only from API 19 up, where the flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        }
        // This has to come before setContentView, because the platform refuses window features
        // requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 加载界面布局文件
        this.setContentView(ResourceProxy.getLayout(this,
                "com_lenovo_lg_activity_ps_login_common"));
        this.setFinishOnTouchOutside(false);

        Intent intent = this.getIntent();
        rid = intent.getStringExtra("rid");
        mCallAppName = intent.getStringExtra("CallPackageName");
        userName = intent.getStringExtra("username");
        password = intent.getStringExtra("password");
        String errmsg = intent.getStringExtra("errmsg");
        // Must run before showErrorMessage, since commonError is only looked up inside initViews.
        initViews();

        if (!TextUtils.isEmpty(errmsg)) {
            showErrorMessage(errmsg);
        }

    }

    /**
     * 初始化单元部件
     */
    private void initViews() {
        titleText = (TextView) this.findViewById(ResourceProxy.getIdentifier(this,
                "id", "common_title_text"));
        titleText.setOnClickListener(this);
        // 获取所有帐号名称
        autoStrs = AccountFacade.getInstance().getAllAccountNames(this);
        // 初始化适配器
        adapter = new ArrayAdapter<String>(this, ResourceProxy.getIdentifier(this,
                "layout", "autocomplete_item"), autoStrs);
        // 显示密码按钮
        bShowPw = (Button) this.findViewById(ResourceProxy.getIdentifier(this, "id",
                "b_showPW"));
        bShowPw.setOnClickListener(this);
        // 用户密码
        edPassword = (EditText) this.findViewById(ResourceProxy.getIdentifier(this,
                "id", "et_password"));

        commonError = (TextView) this.findViewById(ResourceProxy.getIdentifier(this,
                "id", "tv_commonError"));
        // 用户帐号
        atAccount = (AutoCompleteTextView) this.findViewById(ResourceProxy.getIdentifier(
                this, "id", "at_account"));
        // 给用户帐号添加监听
        atAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // 触发响应
                if (!"".equalsIgnoreCase(s.toString())) { // 有字则出现删除图标
                    bClearAccountName.setVisibility(View.VISIBLE);
                } else {
                    bClearAccountName.setVisibility(View.INVISIBLE);
                }
                // 刷新适配器数据
                atAccount.setAdapter(adapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 更新适配器数据
        atAccount.setAdapter(adapter);
        // 设置用户点击监听
        atAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (autoStrs.length > 0) {
                    hideErrorMessage();
                    // Posting delays showDropDown until the current click has been handled; any
                    // exception from opening the popup is only logged.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // 显示下拉部件
                            try {
                                atAccount.showDropDown();
                            } catch (Exception e) {
                                LogUtil.i("test", "e." + e.toString());
                            }
                        }
                    });
                }
            }
        });
        // 设置帐号的焦点改变监听
        atAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus the field attaches the adapter again, opens the list if there
                // are names, and hides a visible error.
                if (hasFocus) {
                    // 设置获取焦点的适配器
                    atAccount.setAdapter(adapter);
                    if (autoStrs.length > 0) {
                        // 显示下拉列表
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // 显示下拉部件
                                try {
                                    atAccount.showDropDown();
                                } catch (Exception e) {
                                    LogUtil.i("test", "e." + e.toString());
                                }
                            }
                        });
                    }
                    if (isErrorShowing) {
                        hideErrorMessage();
                    }
                }
            }
        });
        // 设置密码改变焦点监听
        edPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Entering the password field hides an error that showErrorLayout marked as
                // showing.
                if (hasFocus) {
                    if (isErrorShowing) {
                        hideErrorMessage();
                    }
                }
            }
        });
        // 找回密码
        bFindPw = (TextView) this.findViewById(ResourceProxy.getIdentifier(this, "id",
                "b_findPW"));
        bFindPw.setOnClickListener(this);
        // 清除按钮
        bClearAccountName = (Button) this.findViewById(ResourceProxy.getIdentifier(
                this, "id", "b_clearAccountName"));
        bClearAccountName.setOnClickListener(this);
        // 登录
        bLogin = (Button) this.findViewById(ResourceProxy.getIdentifier(this, "id",
                "b_login"));
        bLogin.setOnClickListener(this);
        // 注册
        bRegister = (Button) this.findViewById(ResourceProxy.getIdentifier(this, "id",
                "b_register"));
        bRegister.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back only acts when UserAuthManager returns a stored user name: it starts the logging-in
        // screen with type 4 and closes. With no name the press is consumed and the screen stays
        // open, since super is never called.
        String currentUserName = UserAuthManager.getUserName(LgPsLoginCommonActivity.this);
        if (currentUserName != null) {
            startGetStData(currentUserName, 4);
            LgPsLoginCommonActivity.this.finish();
        }

    }

    /**
     * 获取 ST 数据
     * 
     * @param uname 用户名
     * @param type 类型
     */
    private void startGetStData(String uname, int type) {
        // Hands the shared listener to the next screen's static field before it starts.
        if (callback != null) {
            LgStartLoginingGameActivity.setCallback(callback);
        }
        Intent sintent = new Intent(LgPsLoginCommonActivity.this,
                LgStartLoginingGameActivity.class);
        sintent.putExtra("rid", rid);
        sintent.putExtra("CallPackageName", mCallAppName);
        Bundle bundle = new Bundle();
        // 用户名
        sintent.putExtra("username", uname);
        bundle.putInt("startgametype", type);
        sintent.putExtras(bundle);
        startActivity(sintent);

    }

    @Override
    public void onClick(View v) {
        // One debounce covers every button. Example: accepted tap at 1000 ms, tap at 1300 ms is
        // dropped (300 < 500), tap at 1600 ms is accepted (600 since 1000).
        if (isFastDoubleClick()) {
            return;
        }
        int resourceId = v.getId();
        if (resourceId == ResourceProxy.getIdentifier(this, "id", "b_showPW")) {
            // When true, the field switches to plain text and the flag is cleared; when false, the
            // password is masked and the flag set.
            if (showPSW) {
                edPassword.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                bShowPw.setBackgroundResource(ResourceProxy.getIdentifier(this,
                        "drawable", "password_visible_icon"));
                showPSW = false;
            } else {
                edPassword.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                bShowPw.setBackgroundResource(ResourceProxy.getIdentifier(this,
                        "drawable", "password_invisible_icon"));
                showPSW = true;
            }
            this.getResources().getString(
                    ResourceProxy.getIdentifier(this, "string",
                            "lenovouser_login_networkfailure"));
            // Changing the transformation method moves the cursor, so it is put back at the end of
            // the text.
            edPassword.setSelection(edPassword.length());
        } else if (resourceId == ResourceProxy.getIdentifier(this, "id",
                "b_clearAccountName")) {
            // 清除用户名
            atAccount.setText("");
        } else if (resourceId == ResourceProxy.getIdentifier(this, "id", "b_findPW")) {
            // 找回密码
            if (callback != null) {
                LgFindPasswordActivity.setCallback(callback);
            }
            Intent intent = new Intent(LgPsLoginCommonActivity.this,
                    LgFindPasswordActivity.class);
            // The typed account is passed as a prefill; the result comes back to onActivityResult
            // with request code 6.
            intent.putExtra("current_account", atAccount.getText().toString());
            intent.putExtra("rid", rid);
            this.startActivityForResult(intent, REQUEST_FINDPWD_CODE);

        } else if (resourceId == ResourceProxy.getIdentifier(this, "id", "b_login")) {
            hideErrorMessage();
            // The name is trimmed and the password is not, so spaces around a password count
            // toward its length.
            userName = atAccount.getText().toString().trim();
            password = edPassword.getText().toString();
            // Checks run in order and stop at the first failure: empty name, name rejected by
            // Utility.checkUserName, empty password, password length outside 4 to 20, then a name
            // that neither contains '@' nor is exactly 11 characters long.
            if (userName.length() == 0) {
                showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                        "lenovouser_login_error5"), false);
                atAccount.requestFocus();
                showErrorLayout(true);
            } else if (!Utility.checkUserName(userName)) {
                showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                        "lenovouser_register_error1"), false);
                atAccount.requestFocus();
                showErrorLayout(true);
            } else if (password.length() == 0) {
                showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                        "lenovouser_login_error4"), false);
                edPassword.requestFocus();
                showErrorLayout(false);
            } else if (password.length() < 4 || password.length() > 20) {
                showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                        "lenovouser_register_error3"), false);
                edPassword.requestFocus();
                showErrorLayout(false);
            } else if (!(userName.contains("@") || userName.length() == 11)) {
                showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                        "lenovouser_login_error7"), false);
                edPassword.requestFocus();
            } else {
                // 检查网络是否可连接
                if (ToolApi.hasNetwork(LgPsLoginCommonActivity.this)) {
                    if (callback != null) {
                        LgStartLoginingGameActivity.setCallback(callback);
                    }
                    Intent sintent = new Intent(LgPsLoginCommonActivity.this,
                            LgStartLoginingGameActivity.class);
                    sintent.putExtra("rid", rid);
                    // 用户名
                    sintent.putExtra("username", userName);
                    // 密码
                    sintent.putExtra("password", password);
                    sintent.putExtra("CallPackageName", mCallAppName);
                    Bundle bundle = new Bundle();
                    // 限定类型
                    bundle.putInt("startgametype", 1);
                    sintent.putExtras(bundle);
                    LgPsLoginCommonActivity.this.startActivity(sintent);
                    // This screen closes after handing off, so a failed login does not return to
                    // it.
                    LgPsLoginCommonActivity.this.finish();
                } else {
                    // 没网络
                    showErrorMessage(ResourceProxy.getIdentifier(this, "string",
                            "lenovouser_login_networkfailure"), false);
                    showErrorLayout(true);
                }
            }
        } else if (resourceId == ResourceProxy.getIdentifier(this, "id", "b_register")) {
            if (callback != null) {
                LgRegistByPhoneActivity.setCallback(callback);
            }
            Intent intent = new Intent(LgPsLoginCommonActivity.this,
                    LgRegistByPhoneActivity.class);
            // rid goes under authtokenType, which LgRegistByPhoneActivity.onCreate reads back into
            // its own rid.
            intent.putExtra("authtokenType", rid);
            startActivity(intent);
        }

    }

    /**
     * Shows a string resource in the shared error view; it does not set isErrorShowing, so callers
     * pair it with showErrorLayout for that.
     */
    private void showErrorMessage(int resourceID, boolean fieldIsOk) {
        commonError.setText(resourceID);
        commonError.setVisibility(View.VISIBLE);
    }

    private void showErrorMessage(String msg) {
        commonError.setText(msg);
        commonError.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the view's space in the layout, so the form does not shift.
     */
    private void hideErrorMessage() {
        commonError.setVisibility(View.INVISIBLE);
        isErrorShowing = false;
    }

    private void showErrorLayout(boolean isAtAccountLayout) {
        isErrorShowing = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode：返回结果码，requestCode：请求码
        if (RESULT_OK == resultCode && REQUEST_FINDPWD_CODE == requestCode) {
            String email = data.getStringExtra("username");
            atAccount.setText(email);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Null when onResume never ran, so there is nothing to unregister.
        if (null != closeSdkReceiver) {
            unregisterReceiver(closeSdkReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check registers the receiver once across repeated resumes; it stays registered
        // while paused until onDestroy.
        if (null == closeSdkReceiver) {
            closeSdkReceiver = new CloseSdkReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
            registerReceiver(closeSdkReceiver, filter);
        }

    }

    /**
     * Stores the listener in the static field that every instance shares.
     */
    public static void setCallback(OnAuthenListener mCallBack) {
        callback = mCallBack;
    }

    /**
     * [判断是否为快速点击]
     */
    public static boolean isFastDoubleClick() {
        // Example: lastClickTime 2000 and now 2400 gives 400, which counts as fast, and
        // lastClickTime stays 2000. Only an accepted tap moves it forward.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
