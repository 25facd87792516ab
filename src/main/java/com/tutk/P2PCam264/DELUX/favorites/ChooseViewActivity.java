/*
 * Lets the user choose a view count from the set 1, 2, 4, 6, 8, 9 and 16, and returns it to the
 * caller. The starting count comes from the launching intent's "mode" extra, or is 2 by default.
 * Each grid button click stores a new count and repaints the buttons so that only the chosen one
 * is highlighted. Done always saves the count under "index" in the "channelinfo pref" preferences.
 * For a nonzero "type" extra, Done also hands the count back in the result extras.
 */
package com.tutk.P2PCam264.DELUX.favorites;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.tutk.P2PCam264.receiver.BaseActivity;
import com.wwm.nightowlx.R;

public class ChooseViewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Defaults to 2 when no recognised mode arrives. Every write sets it to one of 1, 2, 4, 6, 8,
	 * 9 or 16.
	 */
	private int viewCount = 2;
	private ImageButton viewButton1;
	private ImageButton viewButton16;
	private ImageButton viewButton2;
	private ImageButton viewButton9;
	private ImageButton viewButton4;
	private ImageButton viewButton8;
	private ImageButton viewButton6;
	
	/**
	 * Zero gives a plain RESULT_OK. Any other value makes Done return the incoming extras with
	 * "index" added.
	 */
	private int sourceType = 0;
	private String channelName;
	/**
	 * Kept so that Done can return the same Bundle with the count added. It is null when the
	 * intent carries no extras.
	 */
	private Bundle extras;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooseview);
		
		((ImageView)findViewById(R.id.iv_chooseview_close)).setOnClickListener(this);
		((ImageView)findViewById(R.id.iv_chooseview_done)).setOnClickListener(this);
		
		viewButton1 = (ImageButton)findViewById(R.id.btn_1);
		viewButton1.setOnClickListener(this);
		viewButton2 = (ImageButton)findViewById(R.id.btn_2);
		viewButton2.setOnClickListener(this);
		viewButton4 = (ImageButton)findViewById(R.id.btn_4);
		viewButton4.setOnClickListener(this);
		viewButton6 = (ImageButton)findViewById(R.id.btn_6);
		viewButton6.setOnClickListener(this);
		viewButton8 = (ImageButton)findViewById(R.id.btn_8);
		viewButton8.setOnClickListener(this);
		viewButton9 = (ImageButton)findViewById(R.id.btn_9);
		viewButton9.setOnClickListener(this);
		viewButton16 = (ImageButton)findViewById(R.id.btn_16);
		viewButton16.setOnClickListener(this);
		
		extras = this.getIntent().getExtras();
		String viewMode = null;
		if (extras != null) {
			// The keys default to 0 and null when missing, so a Bundle without "type" behaves like
			// a plain caller.
			sourceType = extras.getInt("type");
			channelName = extras.getString("name");
			viewMode = extras.getString("mode");
		}
		
		// An absent mode leaves viewCount at its default of 2.
		if (viewMode != null) {
			this.setViewFromMode(viewMode);
		}
		
		// Runs after the mode is applied, so the first highlight matches the incoming mode rather
		// than the default.
		updateViewButtons();
	}
	
	/**
	 * Maps "VIEW_n" to n. An unknown string changes nothing, so "VIEW_3" keeps the current count,
	 * for example 2.
	 */
	private void setViewFromMode(String mode) {
		if ("VIEW_1".equals(mode)) {
			viewCount = 1;
		} else if ("VIEW_2".equals(mode)) {
			viewCount = 2;
		} else if ("VIEW_4".equals(mode)) {
			viewCount = 4;
		} else if ("VIEW_6".equals(mode)) {
			viewCount = 6;
		} else if ("VIEW_8".equals(mode)) {
			viewCount = 8;
		} else if ("VIEW_9".equals(mode)) {
			viewCount = 9;
		} else if ("VIEW_16".equals(mode)) {
			viewCount = 16;
		}
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_chooseview_close: 
			setResult(RESULT_CANCELED);
			finish();
			return;
		case R.id.iv_chooseview_done:
			// Saved whatever sourceType is, so the chosen count persists even when the caller only
			// gets a plain result.
			SharedPreferences channelSpf = getSharedPreferences("channelinfo pref", MODE_PRIVATE);
			channelSpf.edit().putInt("index", viewCount).apply();
			if (sourceType == 0) {
				setResult(RESULT_OK);
				finish();
			} else {
				Intent intent = new Intent();
				extras.putInt("index", viewCount);
				intent.putExtras(extras);
				setResult(RESULT_OK, intent);
				finish();
			}
			return;
		// Grid buttons only set the count and then break to the repaint below. Close and Done
		// return first, because the screen is finishing.
		case R.id.btn_1:
			viewCount = 1;
			break;
		case R.id.btn_2:
			viewCount = 2;
			break;
		case R.id.btn_4:
			viewCount = 4;
			break;
		case R.id.btn_6:
			viewCount = 6;
			break;
		case R.id.btn_8:
			viewCount = 8;
			break;
		case R.id.btn_9:
			viewCount = 9;
			break;
		case R.id.btn_16:
			viewCount = 16;
			break;	
		default:
			break;
		}
		
		updateViewButtons();
	}
	
	/**
	 * Every button is first reset to its normal image, and then only the button matching viewCount
	 * gets the highlighted image. A count outside the set would leave every button unhighlighted.
	 */
	private void updateViewButtons() {
		viewButton1.setImageResource(R.drawable.btn_view1_n);
		viewButton2.setImageResource(R.drawable.btn_view2_n);
		viewButton4.setImageResource(R.drawable.btn_view4_n);
		viewButton6.setImageResource(R.drawable.btn_view6_n);
		viewButton8.setImageResource(R.drawable.btn_view8_n);
		viewButton9.setImageResource(R.drawable.btn_view9_n);
		viewButton16.setImageResource(R.drawable.btn_view16_n);
		
		switch (viewCount) {
		case 1:
			viewButton1.setImageResource(R.drawable.btn_view1_h);
			break;
		case 2:
			viewButton2.setImageResource(R.drawable.btn_view2_h);
			break;
		case 4:
			viewButton4.setImageResource(R.drawable.btn_view4_h);
			break;
		case 6:
			viewButton6.setImageResource(R.drawable.btn_view6_h);
			break;
		case 8:
			viewButton8.setImageResource(R.drawable.btn_view8_h);
			break;
		case 9:
			viewButton9.setImageResource(R.drawable.btn_view9_h);
			break;
		case 16:
			viewButton16.setImageResource(R.drawable.btn_view16_h);
			break;
		}
	}

}
