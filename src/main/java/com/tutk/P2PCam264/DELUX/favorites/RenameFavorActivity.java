/*
 * Renames an existing favorite, picked by index from FavoriteActivity.mFavoriteList, using the
 * same layout as the naming screen. It applies the same empty, 24-byte and duplicate checks,
 * except that keeping the current name is allowed. On success, the new name is written straight
 * into the shared FavoriteInfo object and only a plain RESULT_OK is returned. The change therefore
 * lives in the list, not in any result extras.
 */
package com.tutk.P2PCam264.DELUX.favorites;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.P2PCam264.object.FavoriteInfo;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedAlertDialog;
import com.wwm.nightowlx.R;

public class RenameFavorActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText nameEdit;
	/**
	 * The same object as the list entry, so assigning favName renames the favorite in the shared
	 * list in place.
	 */
	private FavoriteInfo favorite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_namefav);
		TextView barText = (TextView)findViewById(R.id.bar_text);
		((ImageView)findViewById(R.id.iv_namefav_close)).setOnClickListener(this);
		((ImageView)findViewById(R.id.iv_namefav_done)).setOnClickListener(this);
		nameEdit = (EditText)findViewById(R.id.edt_name);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// "pos" defaults to 0 when missing and must be a valid index into mFavoriteList.
			int pos = bundle.getInt("pos");
			String name = bundle.getString("name");
			// The title bar shows the "name" extra, while the edit field starts with the
			// favorite's own current name.
			barText.setText(name);
			favorite = FavoriteActivity.mFavoriteList.get(pos);
			nameEdit.setText(favorite.favName);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_namefav_close:
			this.setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.iv_namefav_done:
			String name = nameEdit.getText().toString().trim();
			
			if (TextUtils.isEmpty(name)) {
				showMessage(getString(R.string.txt_none_name));
				return;
			}
			
			// Byte length in the default charset, so multi-byte names hit the 24 limit sooner than
			// their character count suggests.
			if(name.getBytes().length > 24){
				showMessage(getString(R.string.txt_pls_name_too_long));
				return;
			}
			
			// The duplicate scan runs only for a changed name, because an unchanged name would
			// match the favorite itself. For example, saving "Home" unchanged succeeds.
			if (!name.equals(favorite.favName)) {
				boolean isDuplicate = false;
				for (FavoriteInfo fav : FavoriteActivity.mFavoriteList) {
					if (fav.favName.equals(name)) {
						isDuplicate = true;
						break;
					}
				}
				
				if (isDuplicate){
					showMessage(getString(R.string.txt_fav_name_dulip));
					return;
				}
			}
			
			// Mutates the shared entry before finishing; the caller reads the new name from the
			// list.
			favorite.favName = name;
			setResult(RESULT_OK);
			finish();
			
			break;
		default:
			break;
		}
	}
	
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
		
		// Forwards an OK child result's extras, wrapped in a new Intent, as this screen's own
		// result.
		if (resultCode == RESULT_OK) {
			Bundle bundle = intent.getExtras();
			Intent tmp = new Intent();
			tmp.putExtras(bundle);
			setResult(RESULT_OK, tmp);
			finish();
		}
	}
	
}
