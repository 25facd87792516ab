/*
 * Displays a centered, non-interactive busy indicator with a frame animation and a line of text
 * that the caller can update through setTextBelow. The constructor starts the dialog_loading frame
 * animation on the image background and runs an endless alpha animation on the same view, which
 * dismiss() cancels. The dialog closes when its window loses focus and is shown only while its
 * Activity is not finishing.
 */
package com.tutk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.wwm.nightowlx.R;

public class CustomedConfigWifiDialog extends Dialog implements android.view.View.OnClickListener  {
	private Context context;
	private TextView textBelow;
	private Animation animation;
	
	private ImageView imageView;


	
	
	public CustomedConfigWifiDialog(Context context) {
		this(context, R.style.CustomedDialogFullScreen);
	}

	
	
	public CustomedConfigWifiDialog(Context context, int style) {
		super(context, style);
		
		this.context = context;
		setContentView(R.layout.view_config_wifi_dialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;

		imageView = (ImageView) findViewById(R.id.image_up);
		textBelow = (TextView) findViewById(R.id.text_below);
		

		// The background must be the AnimationDrawable from dialog_loading for the cast below.
		// Calling start() begins cycling its frames right away.
		imageView.setBackgroundResource(R.drawable.dialog_loading);
		AnimationDrawable loadingAnimation = (AnimationDrawable) imageView.getBackground();
		loadingAnimation.start();
		
		// An alpha animation from 1 to 1 leaves opacity unchanged. Repeating it forever keeps an
		// animation attached to the image until dismiss() cancels it.
		animation = new AlphaAnimation(1, 1);
	    animation.setRepeatCount(Animation.INFINITE);
	    imageView.startAnimation(animation);
	    

	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		if (!hasFocus) {
			dismiss();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			break;

		case R.id.btn_right:

			break;
		case R.id.btn_single:
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Dismisses the window first, then stops the endless alpha animation started in the
	 * constructor.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		
		animation.cancel();
	}
	
	/**
	 * The text view is looked up once in the constructor, so this can be called before or after
	 * show().
	 */
	public void setTextBelow(String content){
		textBelow.setText(content);
	}
	
	@Override
	public void show(){
		if(this.getContext() == null)
			return ;
		if(((Activity)((ContextThemeWrapper)getContext()).getBaseContext()).isFinishing() == false)
			super.show();
		
		
	}
	
}
