/*
 * Shows a centered progress dialog from view_start_record_progressdialog with a message line the
 * caller can update; a touch outside it does not cancel it. It dismisses itself when its window
 * loses focus, and show() displays it only while the owning Activity is not finishing.
 */
package com.tutk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.TextView;

import com.wwm.nightowlx.R;

public class CustomedStartRecordProgressDialog extends Dialog {
	private TextView messageText;

	public CustomedStartRecordProgressDialog(Context context) {
		this(context, R.style.CustomProgressDialog,false);
	}
	
	public CustomedStartRecordProgressDialog(Context context, int style, boolean cancelable) {
		super(context, style);
		setContentView(R.layout.view_start_record_progressdialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(false);
		messageText = (TextView) findViewById(R.id.tv_msg);
	}
	/**
	 * Ignored when the layout lacks tv_msg; otherwise it replaces the message.
	 */
	public void setMessage(String msg) {
		if (null != messageText) {
			messageText.setText(msg);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		if (!hasFocus) {
			dismiss();
		}
	}
	
	@Override
	public void show(){
		if(this.getContext() == null)
			return ;
		// The casts expect the constructor's context to be an Activity under the
		// ContextThemeWrapper that Dialog creates.
		if(((Activity)((ContextThemeWrapper)getContext()).getBaseContext()).isFinishing() == false)
			super.show();
		
		
	}
	
}
