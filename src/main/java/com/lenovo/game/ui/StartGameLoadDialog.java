/*
 * Shows the game-start loading layout in a centered dialog with a transparent background, which
 * cannot be closed by touching outside it. The constructor moves the window up by the status bar
 * height. That height is read once from the system dimension and then cached in a static field for
 * later dialogs.
 */
package com.lenovo.game.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lenovo.game.utility.ResourceProxy;

public class StartGameLoadDialog extends Dialog {

    public Context mContext;

    /**
     * -1 means the height has not been computed yet. Once set, the value is reused for the life of
     * the process.
     */
    public static int sStatusbarHeight = -1;
    public static final int UI_DEFAULT_STATUSBAR_HEIGHT = 18;
    /**
     * Converts density-independent units to pixels with rounding: at density 2.0, a value of 18
     * gives 36 px.
     */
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
            // A missing or zero system dimension falls back to 18 scaled by the screen density.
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

    public StartGameLoadDialog(Context ctx) {
        super(ctx);
        mContext = ctx;
        setContentView(ResourceProxy.getLayout(mContext, "com_lenovo_game_startgame_loading"));
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With CENTER gravity, a negative y moves the dialog up from the center by the status bar
        // height.
        lp.y = -getStatusbarHeight(ctx);
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }
}
