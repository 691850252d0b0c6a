/*
 * Static holder of at most one progress dialog. with keeps the host activity through a weak
 * reference, show puts a fresh dialog on that activity, and dismiss closes the dialog and forgets
 * it.
 */
package com.lenovo.payplussdk.util;

import android.app.Activity;
import android.app.ProgressDialog;

import java.lang.ref.WeakReference;

/**
 * 支付网关的加载框：拉起支付时显示，支付页打开后关闭。显示在 with 记下的 Activity 上。
 */
public class LoadingDialog {

    public static WeakReference<Activity> activityRef;
    public static ProgressDialog dialog;

    public static void with(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public static void show() {
        // Without an earlier call to with, or once the activity has been collected or is
        // finishing, show does nothing.
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Closing the previous dialog first keeps only one dialog open.
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
