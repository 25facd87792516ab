/*
 * Shows a centered dialog with two tappable lines of text, an upper one and a lower one, from
 * view_manual_setup_dialog. A tap on either line goes through onClick to an optional
 * OnDialogTexClickLister as up_Click or below_Click. This dialog is passed along so the listener
 * can dismiss it. The dialog closes when it loses window focus and is shown only while the owning
 * Activity is not finishing.
 */
package com.tutk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.wwm.nightowlx.R;

public class CustomedManualSetupDialog extends Dialog  implements android.view.View.OnClickListener  {
	private Context context;
	private TextView upText;
	private TextView belowText;

	private OnDialogTexClickLister listener = null;
	
	public CustomedManualSetupDialog(Context context) {
		// Passes null for both texts, which the TextViews show as empty.
		this(context, R.style.CustomProgressDialog,null,null);
	}
	public CustomedManualSetupDialog(Context context, String textUp,String textBelow) {
		this(context, R.style.CustomProgressDialog,textUp,textBelow);
	}
	
	public CustomedManualSetupDialog(Context context, int style,String textUp,String textBelow) {
		super(context, style);
		
		this.context = context;
		setContentView(R.layout.view_manual_setup_dialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;

		upText = (TextView) findViewById(R.id.text_up);
		belowText = (TextView) findViewById(R.id.text_below);

        
		// Each line is labelled and made clickable only if the layout supplies it. The null checks
		// cover a layout without that id.
		if(belowText != null){
			belowText.setText(textBelow);
			belowText.setOnClickListener(this);
		}
		
		if(upText != null){
			upText.setText(textUp);
			upText.setOnClickListener(this);
		}
		
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		if (!hasFocus) {
			dismiss();
		}
	}
	

	@Override
	public void onClick(View v) {
		// Dispatches on the two text views' ids. The dialog stays open unless the listener
		// dismisses it.
		switch (v.getId()) {
		case R.id.text_up:
			handleUpClick(this);
			
			break;

		case R.id.text_below:
			handleBelowClick(this);
		
			break;

		default:
			break;
		}
	}
	
	private void handleUpClick(DialogInterface dialogInterface) {
		if (listener != null)
			listener.up_Click(dialogInterface);
	}

	private void handleBelowClick(DialogInterface dialogInterface) {
		if (listener != null)
			listener.below_Click(dialogInterface);
	}

	// call back
	public interface OnDialogTexClickLister {
		public void up_Click(DialogInterface dialogInterface);
		public void below_Click(DialogInterface dialogInterface);
		
		
	}

	/**
	 * The listener is read at click time, so it may be set after show(); with null, taps do
	 * nothing.
	 */
	public void setOnDialogTextClickListener(OnDialogTexClickLister listener) {

		this.listener = listener;
	}
	
	@Override
	public void show(){
		if(this.getContext() == null)
			return ;
		// Dialog wraps the supplied context in a ContextThemeWrapper, so its base must be an
		// Activity for this cast. Nothing is shown once that Activity is finishing.
		if(((Activity)((ContextThemeWrapper)getContext()).getBaseContext()).isFinishing() == false)
			super.show();
		
		
	}
}
