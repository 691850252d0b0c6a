/*
 * Wrapper around a plain Dialog with a state image, a message and one confirm button, built from
 * layout, style and id resources found by name. The setters return this, so callers can chain them
 * before show(). show and dismiss act only while the host activity is not finishing.
 */
package com.lenovo.telsanix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.telsanix.action.DialogClickListener;
import com.lenovo.telsanix.listener.MyClickListener;
import com.lenovo.telsanix.uitils.ResourceProxy;

public class MessageDialog {
	
	public Activity context;
	public Dialog dialog;
	public ImageView com_lenovo_iv_dialog_state;
	public TextView messageTV;
	public TextView sureBtn;

	public MessageDialog(Activity context){
		this.context = context;
		View view = LayoutInflater.from(context).inflate(ResourceProxy.getLayout(context, "com_lenovo_pay_message_dialog"), null);
		dialog = new Dialog(context,ResourceProxy.getStyle(context, "com_lenovo_pay_theme_dialog"));
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		com_lenovo_iv_dialog_state = dialog.findViewById(ResourceProxy.getId(context, "com_lenovo_iv_dialog_state"));
		messageTV = dialog.findViewById(ResourceProxy.getId(context, "com_lenovo_tv_dialog_state"));
		sureBtn = dialog.findViewById(ResourceProxy.getId(context, "com_lenovo_tv_dialog_ok"));
		// Until setOnSureEvent replaces it, the button only dismisses the dialog through
		// MyClickListener.
		sureBtn.setOnClickListener(new MyClickListener(dialog) {
			@Override
			public void onDlgClick(View v) {
			}
		});
	}
	
	public void dismiss(){
		if(context != null && !context.isFinishing()){
			dialog.dismiss();
			// The reference is cleared after dismissing, so this wrapper cannot be reused: show or
			// the setters afterwards would act on a null dialog.
			dialog = null;
		}
	}
	
	/**
	 * The int overloads take a resource ID directly, while the String overloads first resolve a
	 * resource name through ResourceProxy.
	 */
	public MessageDialog setBtnText(int id){
		sureBtn.setText(id);
		return this;
	} 
	
	public MessageDialog setBtnText(String id){
		sureBtn.setText(ResourceProxy.getString(context, id));
		return this;
	} 
	public MessageDialog setMessage(int id){
		messageTV.setText(id);
		return this;
	} 
	
	public MessageDialog setMessage(String id){
		messageTV.setText(ResourceProxy.getString(context, id));
		return this;
	} 
	
	public MessageDialog setImage(String id){
		com_lenovo_iv_dialog_state.setImageResource(ResourceProxy.getDrawable(context, id));
		return this;
	}
 
	public MessageDialog setCancelable(boolean flag){
		dialog.setCancelable(flag);
		return this;
	}
	
	public MessageDialog setCanceledOnTouchOutside(boolean flag){
		dialog.setCanceledOnTouchOutside(flag);
		return this;
	}
	/**
	 * Gives the listener this dialog before installing it in place of the default handler.
	 */
	public MessageDialog setOnSureEvent(DialogClickListener onClickListener){
		onClickListener.setDialog(dialog);
		sureBtn.setOnClickListener(onClickListener);
		return this;
	}
 
	public void show(){
		if(context != null && !context.isFinishing()){
			if(!dialog.isShowing()){
				dialog.show();
			}
		}
	}
	
}
