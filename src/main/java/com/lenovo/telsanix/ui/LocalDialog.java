/*
 * Centered dialog that is either a loading indicator or a short toast, on one shared layout.
 * showLoading and showToast switch between the progress bar and the icon inside the frame, and
 * both look up their text by resource name. showToast also schedules its own dismissal and an
 * optional callback on the main thread. Every show path is skipped while the host activity is
 * finishing.
 */
package com.lenovo.telsanix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.telsanix.uitils.ResourceProxy;
import com.lenovo.telsanix.uitils.Uitils;

public class LocalDialog extends Dialog {
	
	public Activity context;
	
	public LocalDialog(Activity context) {
		super(context);
		this.context = context;
		setContentView(ResourceProxy.getLayout(context, "com_lenovo_pay_loading_dialog"));
		Window dialogWindow = getWindow();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.y = -Uitils.getStatusbarHeight(context);
		
		dialogWindow.setAttributes(lp);
		com_lenovo_pay_dialog_ff = findView("com_lenovo_pay_dialog_ff");
		pay_dialog_pd = findView("com_lenovo_pay_dialog_pb");
		pay_dialog_tv = findView("com_lenovo_pay_dialog_tv");
		pay_dialog_ic = findView("com_lenovo_pay_dialog_ic");
		this.setCanceledOnTouchOutside(false);
	}
	
	private <T extends View> T findView(String idString){
		int id = ResourceProxy.getId(getContext(), idString);
		return super.findViewById(id);
	}
	
	public FrameLayout com_lenovo_pay_dialog_ff;
	public ProgressBar pay_dialog_pd;
	public TextView pay_dialog_tv;
	public ImageView pay_dialog_ic;
	
	/**
	 * Hides or shows the icon frame. Hiding it also clears the text's bottom padding, but showing
	 * the frame again does not restore that padding; showLoading and showToast set it again
	 * themselves.
	 */
	public void setVisiableIcon (boolean visiableIcon) {
		if (com_lenovo_pay_dialog_ff != null) {
			com_lenovo_pay_dialog_ff.setVisibility(visiableIcon?View.VISIBLE:View.GONE);
		}
		if (pay_dialog_tv != null && !visiableIcon) {
			pay_dialog_tv.setPadding(0, 0, 0, 0);
		}
	}
	
	public void showLoading(String text) {
		if(context != null && !context.isFinishing()){
			if(isShowing()){
				return;
			}
			String tips = getContext().getResources().getString(
					ResourceProxy.getString(getContext(), text));
			com_lenovo_pay_dialog_ff.setVisibility(View.VISIBLE);
			pay_dialog_pd.setVisibility(View.VISIBLE);
			pay_dialog_ic.setVisibility(View.GONE);
			pay_dialog_tv.setText(tips);
			// Restores the bottom gap from Uitils.getDensityDimen(context, 20), which
			// setVisiableIcon(false) may have cleared.
			pay_dialog_tv.setPadding(0, 0, 0, Uitils.getDensityDimen(context, 20));
			show();
		}
	}
	
	public void showToast(String text,final Handler.Callback callback) {
		// Only the display step is gated on not showing. The timers below still start, so a call
		// on an already visible dialog still dismisses it after two seconds.
		if(context != null && !context.isFinishing() && !isShowing()){
			String tips = getContext().getResources().getString(
					ResourceProxy.getString(getContext(), text));
			com_lenovo_pay_dialog_ff.setVisibility(View.VISIBLE);
			pay_dialog_pd.setVisibility(View.GONE);
			pay_dialog_ic.setVisibility(View.VISIBLE);
			pay_dialog_tv.setText(tips);
			pay_dialog_tv.setPadding(0, 0, 0, Uitils.getDensityDimen(context, 20));
			if(!isShowing()) {
				show();
			}
		}
		// 两秒后自动关闭，再延迟回调
		if(context != null && !context.isFinishing()){
			// The main-looper handler lets the delayed dismiss touch the UI from whatever thread
			// called showToast. The same handler posts the callback 200 ms after the dismissal, so
			// it runs about 2200 ms after the call.
			final Handler handler= new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
					if (callback != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The callback receives an empty message obtained from this
								// handler, and its return value is ignored.
								callback.handleMessage(handler.obtainMessage());
							}
						}, 200);
					}
				}
			}, 2000);
		}
		
	}

}
