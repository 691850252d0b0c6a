/*
 * A modal dialog that collects a name and an ID number for real-name verification, built from
 * resources that ResourceProxy looks up by name. showDialog decides which buttons appear and wires
 * them. Each way out, a successful submit, skip or switch, dismisses the dialog before telling
 * mListener. A failed submit keeps the dialog open, shows the message and re-enables the button.
 */
package com.lenovo.game.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.game.listener.OnAuthVerifyListener;
import com.lenovo.game.listener.OnLoginAuthenListener;
import com.lenovo.game.utility.ResourceProxy;

import app.floatball.RealAuthHelper;

/**
 * 实名认证弹窗：填写姓名和身份证号，通过 RealAuthHelper.submitRealAuth 提交。
 * verifyIDCard 为强制实名（不显示"跳过"），allowBack 时可切换账号。
 */
public class RegistRealAuthDialog extends Dialog {
    public Activity mContext;
    public String accessToken;
    public String realm;
    public boolean verifyIDCard;
    public boolean allowBack;
    public OnLoginAuthenListener mListener;

    public EditText et_com_lenovo_game_realauth_name;
    public EditText et_com_lenovo_game_realauth_id;
    public TextView tv_com_lenovo_game_realauth_message;
    public TextView tv_com_lenovo_game_realauth_submit;
    public TextView tv_com_lenovo_game_realauth_skip;
    public TextView tv_com_lenovo_game_realauth_switch;

    public RegistRealAuthDialog(Activity context, String accessToken, String realm, boolean verifyIDCard,
                                boolean allowBack, OnLoginAuthenListener listener) {
        // The theme, the layout and the view ids are resolved by resource name at run time, so
        // those names must exist in the app's resources.
        super(context, ResourceProxy.getStyle(context, "com_lenovo_lsf_Translucent_NoTitle_Dialog"));
        mContext = context;
        this.accessToken = accessToken;
        this.realm = realm;
        this.verifyIDCard = verifyIDCard;
        this.allowBack = allowBack;
        mListener = listener;
        setContentView(ResourceProxy.getLayout(context, "com_lenovo_game_regist_realauth_dialog"));
        Window window = getWindow();
        // The transparent window background lets the layout's own shape show, and the dialog is
        // centred.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        et_com_lenovo_game_realauth_name = findView("et_com_lenovo_game_realauth_name");
        et_com_lenovo_game_realauth_id = findView("et_com_lenovo_game_realauth_id");
        tv_com_lenovo_game_realauth_message = findView("tv_com_lenovo_game_realauth_message");
        tv_com_lenovo_game_realauth_submit = findView("tv_com_lenovo_game_realauth_submit");
        tv_com_lenovo_game_realauth_skip = findView("tv_com_lenovo_game_realauth_skip");
        tv_com_lenovo_game_realauth_switch = findView("tv_com_lenovo_game_realauth_switch");
        // Only the dialog's own buttons close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Casts without a check to the type of the receiving field; a view of another class fails here
     * with ClassCastException.
     */
    private <T extends View> T findView(String id) {
        return (T) findViewById(ResourceProxy.getId(getContext(), id));
    }

    /**
     * One text view shows validation errors, the submitting notice and server errors; each call
     * replaces the previous message.
     */
    private void showMessage(String message) {
        tv_com_lenovo_game_realauth_message.setText(message);
        tv_com_lenovo_game_realauth_message.setVisibility(View.VISIBLE);
    }

    /**
     * Resolves a string resource by name against the activity passed to the constructor.
     */
    private String getString(String name) {
        return mContext.getString(ResourceProxy.getString(mContext, name));
    }

    /**
     * Must be called instead of show(): it sets button visibility and click handlers, then shows
     * the dialog.
     */
    public void showDialog() {
        // For example, verifyIDCard true hides skip, and allowBack false hides switch.
        tv_com_lenovo_game_realauth_skip.setVisibility(verifyIDCard ? View.GONE : View.VISIBLE);
        tv_com_lenovo_game_realauth_switch.setVisibility(allowBack ? View.VISIBLE : View.GONE);
        tv_com_lenovo_game_realauth_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        tv_com_lenovo_game_realauth_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server lets this player go on unverified: reported as RealAuthHelper reports
                // "no verification needed".
                dismiss();
                mListener.onBackSuccess(true, 0, null);
            }
        });
        tv_com_lenovo_game_realauth_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onSwichAccount();
            }
        });
        // Showing a dialog on a finishing activity can throw, so in that case the dialog is simply
        // not shown.
        if (mContext != null && !mContext.isFinishing()) {
            show();
        }
    }

    /**
     * 校验填写内容后提交；服务端的错误信息显示在弹窗内。
     */
    public void submit() {
        // Input is trimmed, so text of only spaces counts as empty.
        String name = et_com_lenovo_game_realauth_name.getText().toString().trim();
        String idNumber = et_com_lenovo_game_realauth_id.getText().toString().trim();
        // The name is checked before the ID number, so when both are empty only the name message
        // shows.
        if (TextUtils.isEmpty(name)) {
            showMessage(getString("com_lenovo_game_realauth_name_empty"));
            return;
        }
        if (TextUtils.isEmpty(idNumber)) {
            showMessage(getString("com_lenovo_game_realauth_id_empty"));
            return;
        }
        // The button stays disabled until the server answers, so repeated taps send only one
        // request; onBackFailed enables it again.
        tv_com_lenovo_game_realauth_submit.setEnabled(false);
        showMessage(getString("com_lenovo_game_realauth_submitting"));
        RealAuthHelper.INIT.submitRealAuth(mContext, accessToken, idNumber, name, realm, new OnAuthVerifyListener() {
            @Override
            public void onBackSuccess(boolean success, int verifyType, String data) {
                // The dialog is dismissed even when success is false; mListener decides what to do
                // with the outcome.
                dismiss();
                mListener.onBackSuccess(success, verifyType, data);
            }

            @Override
            public void onBackFailed(int errorCode, String message) {
                tv_com_lenovo_game_realauth_submit.setEnabled(true);
                // Falls back to a local message when the server gives an empty or null one.
                showMessage(TextUtils.isEmpty(message) ? getString("com_lenovo_game_realauth_failed") : message);
            }
        });
    }
}
