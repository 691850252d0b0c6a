/*
 * Shows a centered dialog over a transparent background with a message and a cancel text, both set
 * per call of showDialog. Back press and outside touches do not close it. Within this class, only
 * a click on the cancel text closes it, which reports to the listener and then dismisses.
 */
package com.lenovo.game.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lenovo.game.listener.LimitLoginListener;
import com.lenovo.game.utility.ResourceProxy;

public class LimitLoginDialog extends Dialog {

    public static final int UI_DEFAULT_STATUSBAR_HEIGHT = 18; // in dp
    public static int sStatusbarHeight = -1;
    public Context mContext;
    public TextView tv_com_lenovo_limit_login_text;
    public TextView tv_com_lenovo_game_limt_cancle;


    public LimitLoginDialog(Context context) {
        super(context, ResourceProxy.getStyle(context, "com_lenovo_lsf_Translucent_NoTitle_Dialog"));
        mContext = context;
        setContentView(ResourceProxy.getLayout(context, "com_lenovo_game_limit_login_dialog"));
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        tv_com_lenovo_limit_login_text = findView("tv_com_lenovo_limit_login_text");
        tv_com_lenovo_game_limt_cancle = findView("tv_com_lenovo_game_limt_cancle");
        setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    private <T extends View> T findView(String id) {
        return (T) findViewById(ResourceProxy.getId(getContext(), id));
    }


    /**
     * Converts dp to pixels with rounding; at density 1.5, 18 dp gives round(27.0) = 27 px, and at
     * 2.0 it gives 36 px.
     */
    public static int getDensityDimen(Context context, int dp) {
        int px = Math.round(dp * context.getResources().getDisplayMetrics().density);
        return px;
    }

    /**
     * Reads the platform status_bar_height dimension once and caches it in the static field for
     * the whole process; a missing or zero value falls back to 18 dp, and -1 marks the cache as
     * not yet filled.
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
     * Show limit login dialog, should invoke in UI thread and can be invoked repeated
     */
    public void showDialog(final String showText, final String limitCancle, final LimitLoginListener listener) {

        if(mContext == null){
            return;
        }
        // Null or empty strings keep whatever text the layout or an earlier call left in place.
        if (tv_com_lenovo_limit_login_text != null && !TextUtils.isEmpty(showText))
            tv_com_lenovo_limit_login_text.setText(showText);
        // Each call replaces the click listener, so it reports the latest label; with an empty
        // label no new listener is set and any earlier one stays.
        if (tv_com_lenovo_game_limt_cancle != null && !TextUtils.isEmpty(limitCancle)) {
            tv_com_lenovo_game_limt_cancle.setText(limitCancle);
            tv_com_lenovo_game_limt_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOkAction(limitCancle);
                    dismiss();
                }
            });
        }
        show();

    }

}
