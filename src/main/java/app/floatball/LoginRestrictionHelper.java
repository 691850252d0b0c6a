/*
 * Handles the user-facing end of login restrictions. It shows a quit dialog whose button
 * terminates the app's processes, opens help and customer-service pages through ACTION_VIEW
 * intents, and shows the activation page with a dialog for any returned text. Each intent launch
 * catches and logs its exceptions.
 */
package app.floatball;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.game.listener.LimitLoginListener;
import com.lenovo.game.ui.LimitLoginDialog;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.lsf.lenovoid.OnVerifyListener;

import java.util.List;

public enum LoginRestrictionHelper {
    INIT;

    /**
     * Finishes the float-ball activities first, then kills every other process sharing this app's
     * uid, and finally kills its own process; System.exit is reached only if that last kill
     * returns.
     */
    public void killApp(Context context) {
        try {
            FloatBallManager.INIT.finishActivities();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        // The current pid is skipped in the loop so that this process is killed
                        // last, after the others.
                        if (info.uid == android.os.Process.myUid() && info.pid != android.os.Process.myPid()) {
                            android.os.Process.killProcess(info.pid);
                        }
                    }
                }
            }

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openHelpPage(Context context) {
        try {
            Uri customerService = Uri.parse("https://account.example/home-page/Help");
            // Failures such as no app able to handle the URI are caught and logged instead of
            // crashing.
            context.startActivity(new Intent(Intent.ACTION_VIEW, customerService));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("LoginTimeBiz intentHelp Exception:" + e.getMessage());
        }
    }

    public void showRestrictionDialog(final Context hostContext) {
        AccountAuthHelper.INIT.showActivePage(hostContext, new OnVerifyListener() {
            @Override
            public void OnVerify(String verifyInfo) {
                // A dialog appears only for non-empty text, and its button adds no action of its
                // own.
                if (!TextUtils.isEmpty(verifyInfo)) {
                    String strOk = hostContext.getString(ResourceProxy.getString(hostContext,
                            "com_lenovo_lg_lenovouser_btn_ok"));
                    new LimitLoginDialog(hostContext).showDialog(verifyInfo, strOk, new LimitLoginListener() {
                        @Override
                        public void onOkAction(String buttonText) {}
                    });
                }
            }
        });
    }

    public void openCustomerService(Context context){
        try {
            Uri customerService = Uri.parse("https://wpa1.qq.com/WPA_ID_PLACEHOLDER?_type=wpa&qidian=true");
            context.startActivity(new Intent(Intent.ACTION_VIEW, customerService));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("LoginTimeBiz intentCustomer Exception:" + e.getMessage());
        }
    }

    public void showLoginLimitDialog(final Context context, String msg) {
        // An empty or null message is replaced with the default string resource.
        if (TextUtils.isEmpty(msg)) {
            msg = context.getString(ResourceProxy.getString(context, "com_lenovo_game_login_limit_defaul"));
        }

        String okText = context.getString(ResourceProxy.getString(context, "com_lenovo_lsf_quit_text"));
        // Pressing the quit button ends the app through killApp.
        new LimitLoginDialog(context).showDialog(msg, okText, new LimitLoginListener() {
            @Override
            public void onOkAction(String buttonText) {
                LoginRestrictionHelper.INIT.killApp(context);
            }
        });
    }
}
