/*
 * Non-cancelable, centered dialog that offers to activate an account, cancel or appeal, and
 * reports each choice through an ActiviteUserListener. The constructor loads the layout and looks
 * up its views by resource name through ResourceProxy, and showDialog then wires click handlers
 * and shows the dialog. Static helpers convert dip to pixels and cache the status bar height in a
 * static field shared by every instance.
 */
package com.lenovo.game.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.game.listener.ActiviteUserListener;
import com.lenovo.game.utility.ResourceProxy;

public class ActivateDialog extends Dialog {
    public Context mContext;

    public ImageView com_lenovo_game_activate_close;

    public TextView tv_lenovo_game_activate_cancel;
    public TextView tv_lenovo_game_activate_do;
    public TextView tv_lenovo_game_account_appeal;



    public ActivateDialog(Context context) {
        // The style and layout are looked up by name through ResourceProxy, so renaming those
        // resources means changing these strings too.
        super(context, ResourceProxy.getStyle(context, "com_lenovo_lsf_Translucent_NoTitle_Dialog"));
        this.mContext = context;
        setContentView(ResourceProxy.getLayout(context, "com_lenovo_game_activate_dialog"));
        Window window = getWindow();
        // A transparent window background drops the default dialog frame so only the layout's own
        // drawing shows.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);

        // showDialog null-checks each of these views before attaching a handler, so a layout
        // lacking one of them still shows.
        com_lenovo_game_activate_close = findView("com_lenovo_game_activate_close");

        tv_lenovo_game_activate_cancel = findView("tv_lenovo_game_activate_cancel");
        tv_lenovo_game_activate_do = findView("tv_lenovo_game_activate_do");

        tv_lenovo_game_account_appeal = findView("tv_lenovo_game_account_appeal");
        // Neither back press nor outside touch closes the dialog. Among its own controls, only
        // close, cancel and activate dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }


    /**
     * The result type is inferred from the assignment target, so a view of another type fails
     * there with a ClassCastException.
     */
    private <T extends View> T findView(String name) {
        return findViewById(ResourceProxy.getId(getContext(), name));
    }

    /**
     * Fallback status bar height in dip, used only when the system dimension yields no positive
     * size.
     */
    public static final int UI_DEFAULT_STATUSBAR_HEIGHT = 18;
    /**
     * Pixel height cache where -1 means not yet computed. Once set, it is shared by all instances
     * and never recomputed.
     */
    public static int sStatusbarHeight = -1;

    /**
     * Multiplies dip by display density and rounds to the nearest pixel; for example, density 2.75
     * times 18 dip is 49.5, which rounds to 50.
     */
    public static int getDensityDimen(Context context, int dip) {
        return Math.round(context.getResources().getDisplayMetrics().density * dip);
    }


    public static int getStatusbarHeight(Context context) {
        // Computed only once, so later calls return the cached value even when passed a different
        // context.
        if (sStatusbarHeight < 0) {
            int height = 0;
            int resId = context.getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the platform resource is absent, which skips the lookup
            // and leaves height at 0.
            if (resId > 0) {
                height = context.getResources().getDimensionPixelSize(resId);
            }
            // A zero height falls back to 18 dip at the current density, for example 54 pixels at
            // density 3.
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
     * 显示弹窗实现
     */
    public void showDialog(final ActiviteUserListener listener) {
        // The listener is called without a null check, so it must be non-null. Calling showDialog
        // again replaces each handler with one for the new listener before showing.
        if (null != mContext) {
            if (com_lenovo_game_activate_close != null) {
                com_lenovo_game_activate_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is notified before dismiss, while the dialog is still
                        // showing; close and cancel both report onCancel.
                        listener.onCancel();
                        dismiss();
                    }
                });
            }
            if (tv_lenovo_game_activate_cancel != null) {
                tv_lenovo_game_activate_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCancel();
                        dismiss();
                    }
                });
            }

            if (tv_lenovo_game_activate_do != null) {
                tv_lenovo_game_activate_do.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onActivite();
                        dismiss();
                    }
                });
            }

            if (tv_lenovo_game_account_appeal != null) {
                tv_lenovo_game_account_appeal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Appeal does not dismiss, so the dialog stays up and the user can still
                        // choose activate or cancel afterwards.
                        listener.onAppeal();
                    }
                });
            }

            show();
        }
    }

}
