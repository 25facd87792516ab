/*
 * Shows a centered modal prompt in one of two layouts: view_dialog_singlebtn with a single confirm
 * button, or view_logout_dialog with left and right buttons. Each click goes through onClick to
 * the optional OnDialogButtonClickLister. The left button maps to cancelClick and the right or
 * single button to okClick, and this dialog is passed as the DialogInterface. Losing window focus
 * dismisses the dialog, and show() displays it only while the owning Activity is not finishing.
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

public class CustomedAlertLogoutDialog extends Dialog implements android.view.View.OnClickListener  {
	private Context context = null;
	private TextView titleText = null;
	private TextView contentText = null;
	private Button leftButton = null;
	private Button rightButton = null;
	private Button singleButton = null;
	
	private OnDialogButtonClickLister listener = null;
	
	/**
	 * Delegates to the single-button constructor with the full-screen dialog style.
	 */
	public CustomedAlertLogoutDialog(Context context, String title,String content,String button) {
		this(context, R.style.CustomedDialogFullScreen,title,content,button);
	}
	/**
	 * Delegates to the two-button constructor with the full-screen dialog style.
	 */
	public CustomedAlertLogoutDialog(Context context, String title,String content , String leftButton, String rightButton) {
		this(context, R.style.CustomedDialogFullScreen,title,content, leftButton, rightButton);
	}
	
	public CustomedAlertLogoutDialog(Context context, int style,String title,String content, String button) {
		super(context, style);
		
		this.context = context;
		setContentView(R.layout.view_dialog_singlebtn);
		getWindow().getAttributes().gravity = Gravity.CENTER;

		titleText = (TextView) findViewById(R.id.txt_title);
		contentText = (TextView) findViewById(R.id.txt_content);
		singleButton = (Button) findViewById(R.id.btn_single);
		// With no title, the title view is set GONE so the layout closes up around the content.
		if((null !=title) && null!= titleText){
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(title);
		}else{
			titleText.setVisibility(View.GONE);
		}
		if((null !=content) && null!= contentText)
			contentText.setText(content);
		
		if((null !=button) && null!= singleButton){
			singleButton.setText(button);
		}
		// Unlike the two-button path, this registration is unconditional, so the single button
		// always reaches onClick.
		singleButton.setOnClickListener(this);
	}
	
	
	public CustomedAlertLogoutDialog(Context context, int style,String title,String content , String leftButton, String rightButton) {
		super(context, style);
		
		this.context = context;
		// The two-button variant uses its own logout layout, which must still define txt_title,
		// txt_content, btn_left and btn_right, because onClick dispatches on those ids.
		setContentView(R.layout.view_logout_dialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		titleText = (TextView) findViewById(R.id.txt_title);

		contentText = (TextView) findViewById(R.id.txt_content);
		this.leftButton = (Button) findViewById(R.id.btn_left);
		this.rightButton = (Button) findViewById(R.id.btn_right);
        if((null !=title) && null!= titleText){
        	titleText.setVisibility(View.VISIBLE);
        	titleText.setText(title);
        }else{
        	titleText.setVisibility(View.GONE);
        }
        
		
		if((null !=content) && null!= contentText)
			contentText.setText(content);
		
		// A null label skips both the text and the click handler, so that button never calls back.
		if((null !=leftButton) && null!= this.leftButton){
			this.leftButton.setText(leftButton);
			this.leftButton.setOnClickListener(this);
		}
		
		if((null !=rightButton) && null!= this.rightButton){
			this.rightButton.setText(rightButton);
			this.rightButton.setOnClickListener(this);
		}
		
	}
	
	
	
	public void setMessage(String content){
		if((null !=content) && null!= contentText)
			contentText.setText(content);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// Dismisses as soon as another window gains focus, so the prompt does not stay behind
		// another window.
		if (!hasFocus) {
			dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Dispatch is by view id, and btn_right and btn_single both report okClick. The callbacks
		// leave the dialog open unless the listener dismisses it.
		switch (v.getId()) {
		case R.id.btn_left:
			handleCancelClick(this);
			
			break;

		case R.id.btn_right:
			handleOkClick(this);
		
			break;
		case R.id.btn_single:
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
		// The themed context's base must be an Activity for this cast. If that Activity is
		// finishing, the dialog is simply not shown.
		if(((Activity)((ContextThemeWrapper)getContext()).getBaseContext()).isFinishing() == false)
			super.show();
		
		
	}
	
}
