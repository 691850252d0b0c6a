/*
 * Click handler that dismisses its dialog and then runs the subclass action in onDlgClick. The
 * dialog comes from the constructor or setDialog and must be set before the first click, or
 * onClick throws.
 */
package com.lenovo.telsanix.action;

import android.app.Dialog;
import android.view.View;

public abstract class DialogClickListener implements View.OnClickListener {

    public Dialog dialog;

    public DialogClickListener() {
    }

    public DialogClickListener(Dialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onClick(View view) {
        dialog.dismiss();
        onDlgClick(view);
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public abstract void onDlgClick(View v);
}
