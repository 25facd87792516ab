/*
 * Reads the e-mail that LoginAccountActivity.loginDone saved in the "Login Email" preferences and
 * shows it. The log-out button opens a confirm dialog: its OK path sets the flag and finishes, and
 * cancel only closes the dialog.
 */
package com.tutk.P2PCam264.DELUX.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedAlertLogoutDialog;
import com.tutk.utils.SPUtil;
import com.wwm.nightowlx.R;

/**
 * Shows the signed-in cloud account; a confirmed log out sets the "logout" flag and returns
 * RESULT_OK, on which MainActivity wipes the local data and opens the login screen.
 */
public class AccountInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_info);

		// Defaults to an empty string, so with no saved account the label is blank.
		String email = getSharedPreferences("Login Email", Context.MODE_PRIVATE).getString("email", "");
		((TextView) findViewById(R.id.tv_account_email)).setText(email);

		findViewById(R.id.btn_account_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmLogout();
			}
		});
	}

	private void confirmLogout() {
		CustomedAlertLogoutDialog dialog = new CustomedAlertLogoutDialog(this, null,
				getString(R.string.scr_logout_confirm), getString(R.string.cancel),
				getString(R.string.scr_logout));
		dialog.show();
		dialog.setOnDialogButtonClickListener(new CustomedAlertLogoutDialog.OnDialogButtonClickLister() {
			@Override
			public void okClick(DialogInterface dialog) {
				dialog.dismiss();
				// The reverse of loginDone, which sets "logout" back to false whenever it runs.
				SPUtil.put(AccountInfoActivity.this, "logout", true);
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void cancelClick(DialogInterface dialog) {
				// The screen stays open and no result is set yet.
				dialog.dismiss();
			}
		});
	}
}
