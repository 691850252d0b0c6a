/*
 * Shows a short message in a centered dialog and then closes it by itself, optionally calling back
 * afterwards. The constructor sets the layout, a transparent background and an upward offset of
 * the status bar height, and binds the text view. showToast then fills the text, shows the dialog
 * and schedules the dismissal and the callback on the main looper. The status bar height is cached
 * in this class's own static field, separate from the copy in StartGameLoadDialog.
 */
package com.lenovo.game.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lenovo.game.utility.ResourceProxy;

public class ToastDialog extends Dialog {

    public TextView pay_dialog_tv;
    public Activity context;

    /**
     * -1 means the height has not been read yet. After the first lookup, it is shared by all
     * instances of this class.
     */
    public static int sStatusbarHeight = -1;
    public static final int UI_DEFAULT_STATUSBAR_HEIGHT = 18;

    public static int getDensityDimen(Context ctx, int value) {
        return Math.round(ctx.getResources().getDisplayMetrics().density * value);
    }

    public static int getStatusbarHeight(Context ctx) {

        if (sStatusbarHeight < 0) {
            int height = 0;
            // 获得状态栏高度
            int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = ctx.getResources().getDimensionPixelSize(resourceId);
            }
            if (height > 0) {
                sStatusbarHeight = height;
            } else {
                sStatusbarHeight = getDensityDimen(ctx, UI_DEFAULT_STATUSBAR_HEIGHT);
            }
        }

        return sStatusbarHeight;
    }

    private <T extends View> T findView(String name) {
        return (T) findViewById(ResourceProxy.getId(getContext(), name));
    }

    public ToastDialog(Activity context) {
        super(context);
        this.context = context;
        setContentView(ResourceProxy.getLayout(context, "com_lenovo_toast_dialog"));

        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams ll = dialogWindow.getAttributes();
        // With CENTER gravity, this negative offset moves the dialog up by the status bar height.
        ll.y = -getStatusbarHeight(context);
        dialogWindow.setAttributes(ll);

        pay_dialog_tv = findView("com_lenovo_toast_dialog_tv");
        setCanceledOnTouchOutside(false);
    }

    /**
     * toast 的显示和消失
     *
     * @param msg
     * @param callback
     */
    public void showToast(final String msg, final Handler.Callback callback) {
        // The text is set only when the dialog is not already showing. A second call while it
        // shows keeps the old text but still schedules another dismissal and callback.
        if (context != null && !context.isFinishing() && !this.isShowing()) {
            pay_dialog_tv.setText(msg);
            if (!this.isShowing()) {
                this.show();
            }
        }

        if (context != null && !context.isFinishing()) {
            // Using the main looper makes the dismissal and the callback run on the UI thread,
            // whichever thread called showToast.
            final Handler handler = new Handler(Looper.getMainLooper());
            // Dismisses after 2000 ms on the main looper, unless the activity was destroyed by then
            // and took the dialog's window with it. The callback then gets an empty message
            // 200 ms later, about 2.2 s after the call. If the activity is finishing at call time,
            // nothing is scheduled and the callback never runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!context.isDestroyed()) {
                        dismiss();
                    }
                    if (callback != null) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                callback.handleMessage(handler.obtainMessage());
                            }
                        }, 200);
                    }
                }
            }, 2000);
        }
    }
}
