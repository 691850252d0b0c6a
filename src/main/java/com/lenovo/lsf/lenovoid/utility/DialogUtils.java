package com.lenovo.lsf.lenovoid.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialogs of the lenovoid screens: a message (a string id, or the text when the id is not
 * positive), an OK button and, when its id is positive, a cancel button.
 */
public class DialogUtils {

    public static AlertDialog showDialog(Context context, String title, int messageRes, String message,
            int cancelRes, int okRes, boolean cancelable, DialogInterface.OnClickListener listener,
            boolean cancelOnTouchOutside) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (messageRes > 0) {
            builder.setMessage(messageRes);
        } else {
            builder.setMessage(message);
        }
        builder.setPositiveButton(okRes, listener);
        if (cancelRes > 0) {
            builder.setNegativeButton(cancelRes, listener);
        }
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }
}
