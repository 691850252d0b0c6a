/*
 * Base click handler for dialog buttons: onClick first dismisses the held dialog, then passes the
 * view to the subclass's onDlgClick.
 */
package com.lenovo.telsanix.listener;

import android.app.Dialog;
import android.view.View;

public abstract class MyClickListener implements View.OnClickListener{

	public Dialog dialog;
	
	public MyClickListener() {
	}
	
	public MyClickListener(Dialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// The dialog must already be set by the constructor or by setDialog, because the no-arg
		// constructor leaves it null.
		dialog.dismiss();
		onDlgClick(v);
		
	}
	
	abstract public void onDlgClick(View v);
	
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

}
