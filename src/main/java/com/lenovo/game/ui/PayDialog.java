/*
 * Shows a centered status dialog that either spins a progress bar or shows an icon next to a
 * message. showLoading and showToast take a string resource name, resolve it through ResourceProxy
 * and post the update to the main looper, so they may be called from any thread. The most recently
 * posted call decides what is shown.
 */
package com.lenovo.game.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.game.utility.ResourceProxy;

public class PayDialog extends Dialog {
    public static final int UI_DEFAULT_STATUSBAR_HEIGHT = 18; // in dp
    public static int sStatusbarHeight = -1;

    public ProgressBar pay_dialog_pd;
    public TextView pay_dialog_tv;
    public ImageView pay_dialog_ic;

    public PayDialog(Context context) {
        super(context);
        setContentView(ResourceProxy.getLayout(context, "com_lenovo_id_loading_dialog"));
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        // With centered gravity, y offsets from the center, so a negative value lifts the dialog
        // by the status bar height, for example 36 px at density 2.0 on the 18 dp fallback.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.y = -getStatusbarHeight(context);
        window.setAttributes(layoutParams);
        pay_dialog_pd = findView("com_lenovo_pay_dialog_pb");
        pay_dialog_tv = findView("com_lenovo_pay_dialog_tv");
        pay_dialog_ic = findView("com_lenovo_pay_dialog_ic");
        // Only outside touches are blocked; back press still cancels because setCancelable is not
        // called.
        setCanceledOnTouchOutside(false);
    }

    private <T extends View> T findView(String id) {
        return (T) findViewById(ResourceProxy.getId(getContext(), id));
    }

    public static int getDensityDimen(Context context, int dp) {
        int px = Math.round(dp * context.getResources().getDisplayMetrics().density);
        return px;
    }

    /**
     * Same cached lookup as in LimitLoginDialog but with its own static field, so each class
     * caches separately; -1 means the height has not been read yet.
     */
    public static int getStatusbarHeight(Context context) {
        if (sStatusbarHeight < 0) {
            int height = 0;
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = context.getResources().getDimensionPixelSize(resourceId);
            }
            if (height > 0) {
                sStatusbarHeight = height;
            } else {
                height = getDensityDimen(context, UI_DEFAULT_STATUSBAR_HEIGHT);
                sStatusbarHeight = height;
            }
        }
        return sStatusbarHeight;
    }

    /**
     * Show waiting dialog with the named string resource; posted to the main thread
     */
    public void showLoading(final String showText) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Resolving the name to an id and then to text happens inside the runnable, on the
                // main thread.
                String message = getContext().getResources().getString(ResourceProxy.getString(getContext(), showText));
                pay_dialog_pd.setVisibility(View.VISIBLE);
                pay_dialog_ic.setVisibility(View.GONE);
                pay_dialog_tv.setText(message);
                show();
            }
        });


    }

    /**
     * Show the named string resource with the icon instead of the progress bar
     */
    public void showToast(final String showText) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String message = getContext().getResources().getString(ResourceProxy.getString(getContext(), showText));
                pay_dialog_pd.setVisibility(View.GONE);
                pay_dialog_ic.setVisibility(View.VISIBLE);
                pay_dialog_tv.setText(message);
                // Unlike showLoading, show is called only when the dialog is not already visible,
                // so an open loading dialog is switched to the icon in place.
                if (isShowing()) {
                } else {
                    show();
                }
            }
        });

    }
}
