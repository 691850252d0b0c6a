/*
 * Centered loading dialog with a progress bar and a message. The constructor inflates the layout
 * and finds its views through ResourceProxy by resource name. showLoading then looks up the text
 * by name and shows the dialog only while the host activity is alive and the dialog is not already
 * up.
 */
package com.lenovo.telsanix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.telsanix.uitils.ResourceProxy;
import com.lenovo.telsanix.uitils.Uitils;

public class AloneDialog extends Dialog {
	
	public Activity context;
	
	public AloneDialog(Activity context) {
		super(context);
		this.context = context;
		setContentView(ResourceProxy.getLayout(context, "com_lenovo_pay_alone_loading_dialog"));
		Window dialogWindow = getWindow();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// A negative y offset of the status bar height lifts the centered window by that amount;
		// for example, a 72 px bar moves it 72 px up.
		lp.y = -Uitils.getStatusbarHeight(context);
		
		dialogWindow.setAttributes(lp);
		pay_dialog_pd = findView("com_lenovo_pay_alone_dialog_pb");
		pay_dialog_tv = findView("com_lenovo_pay_alone_dialog_tv");
		this.setCanceledOnTouchOutside(false);
	}
	
	private <T extends View> T findView(String idString){
		int id = ResourceProxy.getId(getContext(), idString);
		return super.findViewById(id);
	}
	
	public ProgressBar pay_dialog_pd;
	public TextView pay_dialog_tv;
	
	public void showLoading(String text) {
		if(context != null && !context.isFinishing()){
			// A second call while the dialog is showing returns here without replacing the text.
			if(isShowing()){
				return;
			}
			String tips = getContext().getResources().getString(
					ResourceProxy.getString(getContext(), text));
			pay_dialog_pd.setVisibility(View.VISIBLE);
			pay_dialog_tv.setText(tips);
			show();
		}
	}

}
