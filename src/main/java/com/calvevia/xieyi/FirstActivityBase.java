/*
 * A launch-activity base that holds the game back until the user consents once to the privacy
 * terms; the consent is stored in the private SharedPreferences file xieyi. Subclasses put their
 * start-up work in onPrivacyAgreed, which runs on creation once the flag is set. cancelPrivacy
 * clears the flag again.
 */
package com.calvevia.xieyi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.garrelio.cqsy3002.R;

/**
 * 隐私协议：首次启动时先征得用户同意，同意后才进入 onPrivacyAgreed()；不同意则关闭。
 * The consent flag is kept in prefs and read by the game through PhoneUtils.getAgreementStatus.
 */
public class FirstActivityBase extends Activity {

    private static final String PREFS = "xieyi";
    private static final String KEY_AGREED = "privacy_agreed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Consent was already given, so no dialog is shown and start-up goes on at once.
        if (isAgreed(this)) {
            onPrivacyAgreed();
            return;
        }
        // The dialog is not cancelable, so Back cannot dismiss it until one of the two choices is
        // made.
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_dialog_title)
                .setMessage(R.string.privacy_message)
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes synchronously, so the flag is on disk before the game
                        // starts.
                        prefs(FirstActivityBase.this).edit().putBoolean(KEY_AGREED, true).commit();
                        onPrivacyAgreed();
                    }
                })
                .setNegativeButton(R.string.privacy_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is saved, so the dialog appears again on the next launch.
                        finish();
                    }
                })
                .show();
    }

    /**
     * Called once the user has agreed, now or on an earlier start.
     */
    protected void onPrivacyAgreed() {
    }

    /**
     * Returns false when the key has never been written or has been removed by cancelPrivacy.
     */
    public static boolean isAgreed(Context context) {
        return prefs(context).getBoolean(KEY_AGREED, false);
    }

    /**
     * 撤回隐私协议：清除同意标记并退出，下次启动会重新询问。
     */
    public static void cancelPrivacy(Activity activity) {
        prefs(activity).edit().remove(KEY_AGREED).commit();
        activity.finish();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
