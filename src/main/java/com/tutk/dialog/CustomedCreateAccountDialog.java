/*
 * Shows the details of a newly created account in a centered dialog: the account id in the title
 * slot, plus email and password lines from view_dialog_create_account. Both buttons are always
 * wired to onClick, which forwards left presses to cancelClick and right presses to okClick on an
 * optional listener. This dialog is passed along so the listener can dismiss it. Button labels
 * come from the layout unless setLeftButton or setRightButton replaces them. The dialog closes
 * when it loses window focus, and show() does nothing while the Activity is finishing.
 */
package com.tutk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wwm.nightowlx.R;

public class CustomedCreateAccountDialog extends Dialog implements android.view.View.OnClickListener  {
	private Context context = null;
	private TextView titleText = null;
	private TextView emailText = null;
	private TextView passwordText = null;
	
	private Button leftButton = null;
	private Button rightButton = null;
	
	private OnDialogButtonClickLister listener = null;
	
	public CustomedCreateAccountDialog(Context context, String accountId,String strEmail,String strPwd) {
		super(context, R.style.CustomedDialogFullScreen);
		
		this.context = context;
		setContentView(R.layout.view_dialog_create_account);
		getWindow().getAttributes().gravity = Gravity.CENTER;

		titleText = (TextView) findViewById(R.id.txt_title);
		// The account id goes into the title view; this dialog has no separate content text.
		titleText.setText(accountId);
		emailText = (TextView) findViewById(R.id.tv_email);
		emailText.setText(strEmail);
		
		passwordText = (TextView) findViewById(R.id.tv_password);
		passwordText.setText(strPwd);
		
		leftButton = (Button) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		
	}
	

	/**
	 * Overwrites the title view, which holds the account id set at construction. The email and
	 * password lines are not changed.
	 */
	public void setMessage(String content){
		if((null !=content) && null!= titleText)
			titleText.setText(content);
	}
	
	
	/**
	 * A null label is ignored, so the layout's text stays.
	 */
	public void setLeftButton(String leftButton){
		if((null !=leftButton) && null!= this.leftButton){
			this.leftButton.setText(leftButton);
			
		}
	}
	
	
	public void setRightButton(String rightButton){
		if((null !=rightButton) && null!= this.rightButton){
			this.rightButton.setText(rightButton);
			
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		if (!hasFocus) {
			dismiss();
		}
	}
	
	/**
	 * Only btn_left and btn_right are handled here. Neither dismisses the dialog; the listener has
	 * to do it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			handleCancelClick(this);
			break;

		case R.id.btn_right:
			handleOkClick(this);
			break;

		default:
			break;
		}
	}
	
	private void handleCancelClick(DialogInterface dialogInterface) {

		if (listener != null)
			listener.cancelClick(dialogInterface);
	}

	private void handleOkClick(DialogInterface dialogInterface) {

		if (listener != null)
			listener.okClick(dialogInterface);
	}

	// call back
	public interface OnDialogButtonClickLister {
		
		public void cancelClick(DialogInterface dialogInterface);

		public void okClick(DialogInterface dialogInterface);
		
	}

	public void setOnDialogButtonClickListener(OnDialogButtonClickLister listener) {

		this.listener = listener;
	}
	@Override
	public void show(){
		if(this.getContext() == null)
			return ;
		// Requires the constructor's context to be an Activity, reached through the
		// ContextThemeWrapper that Dialog builds for the style.
		if(((Activity)((ContextThemeWrapper)getContext()).getBaseContext()).isFinishing() == false)
			super.show();
		
		
	}
	
}
