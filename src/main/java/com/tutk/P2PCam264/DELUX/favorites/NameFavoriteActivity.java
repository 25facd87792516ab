/*
 * Collects a name for a new favorite. It rejects empty names, names over 24 bytes, and names
 * already in FavoriteActivity.mFavoriteList. With type 0, the name goes straight back to the
 * caller in a "name" extra. With any other type, it opens ChooseChannelActivity with type 1 and
 * the name, then turns that screen's outcome into its own result.
 */
package com.tutk.P2PCam264.DELUX.favorites;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.object.FavoriteInfo;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedAlertDialog;
import com.wwm.nightowlx.R;

public class NameFavoriteActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Returned when the child screen answers with MainActivity.RESULT_CODE_CHOOSE.
	 */
	public static final int RESULT_MAIN = Activity.RESULT_FIRST_USER;
	
	private EditText nameEdit;
	/**
	 * Request code used to launch the channel picker; onActivityResult matches it to recognise
	 * that screen's answer.
	 */
	private int chooseChannelRequest = 0;
	/**
	 * Read from the "type" extra, and 0 when absent, which selects the return-the-name-directly
	 * path.
	 */
	private int type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_namefav);
		((ImageView)findViewById(R.id.iv_namefav_close)).setOnClickListener(this);
		((ImageView)findViewById(R.id.iv_namefav_done)).setOnClickListener(this);
		nameEdit = (EditText)findViewById(R.id.edt_name);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type");
		} 
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.iv_namefav_close:
			finish();
			break;
		case R.id.iv_namefav_done:
			// Trimmed before every check, so "  cam " is validated and returned as "cam".
			String nickname = nameEdit.getText().toString().trim();
			
			if (TextUtils.isEmpty(nickname)) {
				showMessage(getString(R.string.tips_camera_name));
				return;
			}
			
			// Counts bytes in the default charset, not characters. In UTF-8, nine three-byte
			// characters make 27 bytes and are refused even though they are only nine characters.
			if(nickname.getBytes().length > 24){
				showMessage(getString(R.string.txt_pls_name_too_long));
				return;
			}

			boolean isDuplicate = false;
			// The match is exact and case-sensitive, so "Cam" is accepted when "cam" already
			// exists.
			for (FavoriteInfo favorite : FavoriteActivity.mFavoriteList) {
				if (favorite.favName.equals(nickname)) {
					isDuplicate = true;
					break;
				}
			}
			
			if (isDuplicate) {
				showMessage(getString(R.string.txt_fav_name_dulip));
				return;
			}
			
			if (type == 0) {
				Bundle bundle = new Bundle();
				bundle.putString("name", nickname);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				return;
			}
			
			for (int i=0; i<FavoriteActivity.mFavoriteList.size(); i++) {
				if (nickname.equals(FavoriteActivity.mFavoriteList.get(i).favName)) {					
					CustomedAlertDialog dialog = new CustomedAlertDialog(this, null, "\"" + nickname + "\"" + getString(R.string.tips_camera_favorite), getString(R.string.ok));
					dialog.show();
					dialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {					
						@Override
						public void okClick(DialogInterface dialog) {
							nameEdit.setText("");
							dialog.dismiss();
						}
						
						@Override
						public void cancelClick(DialogInterface dialog) {
							
						}
					});
					return;
				}
			}
			
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			bundle.putString("name",nickname);
			// Hands the trimmed name on with type 1. The picker's answer arrives in
			// onActivityResult under chooseChannelRequest.
			Intent intent = new Intent(this, ChooseChannelActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, chooseChannelRequest);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows msg in a one-button dialog that only dismisses on OK. Callers return right after it,
	 * so the screen stays open for correction.
	 */
	private void showMessage(String msg){
		CustomedAlertDialog dialog = new CustomedAlertDialog(this, null, msg, getString(R.string.ok));
		dialog.show();
		dialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
			
			@Override
			public void okClick(DialogInterface dialog) {
				dialog.dismiss();
			}
			
			@Override
			public void cancelClick(DialogInterface dialog) {
				
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// The three checks below are independent, so one child result can pass more than one of
		// them in the same call.
		if (requestCode == chooseChannelRequest && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} 
		
		// Any OK carrying data is forwarded by copying its extras into a fresh Intent, so the
		// caller sees the child's fields.
		if (resultCode == RESULT_OK && intent != null) {
			Bundle bundle = intent.getExtras();
			Intent tmp = new Intent();
			tmp.putExtras(bundle);
			setResult(RESULT_OK, tmp);
			finish();
		}
		
		// Maps the child's RESULT_CODE_CHOOSE to RESULT_MAIN for this screen's caller.
		if (resultCode == MainActivity.RESULT_CODE_CHOOSE) {
			setResult(RESULT_MAIN);
			finish();
		}
	}
	
}
