/*
 * Shows a centered progress dialog with an optional message. A touch outside it does not cancel
 * it, and it dismisses itself when its window loses focus. The one- and three-argument
 * constructors use the horizontal view_progressdialog layout; the two- and four-argument
 * constructors use the vertical layout.
 */
package com.tutk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.TextView;

import com.wwm.nightowlx.R;

public class CustomedProgressDialog extends Dialog {
	private TextView messageText;

	public CustomedProgressDialog(Context context) {
		this(context, R.style.CustomProgressDialog,false);
	}
	
	public CustomedProgressDialog(Context context, boolean cancelable) {
		// Calls the four-argument constructor with false and then this argument, so this path
		// always gets the vertical layout.
		this(context, R.style.CustomProgressDialog, false,cancelable);
	}
	
	public CustomedProgressDialog(Context context, int style, boolean cancelable) {
		super(context, style);
		setContentView(R.layout.view_progressdialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(false);
		messageText = (TextView) findViewById(R.id.tv_msg);
	}
	public CustomedProgressDialog(Context context, int style, boolean cancelable,boolean vertical) {
		super(context, style);
		setContentView(R.layout.view_progressdialog_vertical);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(false);
		messageText = (TextView) findViewById(R.id.tv_msg);
	}
	/**
	 * Does nothing if the layout has no tv_msg view.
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
		// Requires an Activity behind the themed context, and skips showing once that Activity is
		// finishing.
		if(((Activity)((ContextThemeWrapper)getContext()).getBaseContext()).isFinishing() == false)
			super.show();
		
		
	}
	
}
