/*
 * onCreate fills the form from the starting intent. The login button validates it like
 * CreateAccountActivity (without a confirm field) and runs LoginTask, whose reply code picks
 * loginDone, the not-activated offer or a failure alert. The forgot and resend buttons open child
 * screens with the typed address and take back, through onActivityResult, the address they used.
 */
package com.tutk.P2PCam264.DELUX.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.tutk.P2PCam264.receiver.BaseSherlockActivity;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.dialog.CustomedProgressDialog;
import com.tutk.utils.SPUtil;
import com.wwm.nightowlx.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in form of the cloud account: checks e-mail and password with the server, stores them in
 * "Login Email" and returns them ("email", "password") with RESULT_OK; links to password reset,
 * activation resend and (result 2) account creation.
 */
public class LoginAccountActivity extends BaseSherlockActivity implements View.OnClickListener {
	/**
	 * The request codes let onActivityResult tell the two child screens apart; only the reset one
	 * clears the password.
	 */
	private static final int REQUEST_CODE_RESET = 1;
	private static final int REQUEST_CODE_RESEND = 2;
	/** LoginActivity answers this result code with the terms page and then account creation. */
	static final int RESULT_CODE_CREATE = 2;

	private EditText emailInput;
	private EditText passwordInput;
	private CustomedProgressDialog loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_account);

		emailInput = (EditText) findViewById(R.id.edt_login_email);
		passwordInput = (EditText) findViewById(R.id.edt_login_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_login_forgot).setOnClickListener(this);
		findViewById(R.id.btn_login_resend).setOnClickListener(this);
		findViewById(R.id.btn_login_create).setOnClickListener(this);
		loading = new CustomedProgressDialog(this);

		// MainActivity passes "passWord", a new account from CreateAccountActivity "password".
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			emailInput.setText(extras.getString("email"));
			// Bundle.getString with a default falls back to "passWord" only when "password" is
			// absent or null.
			String pwd = extras.getString("password", extras.getString("passWord"));
			passwordInput.setText(pwd);
		}
	}

	@Override
	public void onClick(View v) {
		// Read and trimmed before the switch, so forgot and resend also pass the trimmed address,
		// even when it is empty or invalid.
		String email = emailInput.getText().toString().trim();
		switch (v.getId()) {
			case R.id.btn_login:
				String password = passwordInput.getText().toString();
				// Same order as CreateAccountActivity: only the first failing check is shown.
				if (TextUtils.isEmpty(email)) {
					showAlert(getString(R.string.txt_account_empty));
				} else if (!CreateAccountActivity.isEmailValid(email)) {
					showAlert(getString(R.string.txt_account_no_use));
				} else if (TextUtils.isEmpty(password)) {
					showAlert(getString(R.string.txt_none_password));
				} else {
					new LoginTask().execute(email, password);
				}
				break;
			case R.id.btn_login_forgot:
				openChild(ResetPasswordActivity.class, email, REQUEST_CODE_RESET);
				break;
			case R.id.btn_login_resend:
				openChild(ResendActivateActivity.class, email, REQUEST_CODE_RESEND);
				break;
			case R.id.btn_login_create:
				// Finishes with no data; the caller tells this apart from a sign-in by the code
				// alone (RESULT_OK is -1).
				setResult(RESULT_CODE_CREATE);
				finish();
				break;
			default:
				break;
		}
	}

	private void openChild(Class<?> cls, String email, int requestCode) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("email", email);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both child screens hand back the address they worked on.
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("email") != null) {
			emailInput.setText(data.getStringExtra("email"));
			// After a reset the server mails a new password, so the old one in the field would
			// fail.
			if (requestCode == REQUEST_CODE_RESET)
				passwordInput.setText("");
		}
	}

	private void showAlert(String msg) {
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

	/** Offers to resend the activation mail for an account that is not activated yet. */
	private void showNotActivated(final String email) {
		CustomedAlertDialog dialog = new CustomedAlertDialog(this, null,
				getString(R.string.scr_login_not_activated), getString(R.string.cancel),
				getString(R.string.scr_resend_activation));
		dialog.show();
		dialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
			@Override
			public void okClick(DialogInterface dialog) {
				dialog.dismiss();
				// Goes through openChild, so the result arrives under REQUEST_CODE_RESEND like the
				// resend button's.
				openChild(ResendActivateActivity.class, email, REQUEST_CODE_RESEND);
			}

			@Override
			public void cancelClick(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/** Stores the signed-in account and hands it back to LoginActivity. */
	private void loginDone(String email, String password) {
		SharedPreferences prefs = getSharedPreferences("Login Email", Context.MODE_PRIVATE);
		prefs.edit().putString("email", email).putString("password", password)
				.remove(email).remove(email + "_psd_time").apply();
		SPUtil.put(this, "logout", false);

		Intent intent = new Intent();
		intent.putExtra("email", email);
		intent.putExtra("password", password);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Works like CreateAccountActivity.CreateTask: the fields carry the sent e-mail and password
	 * from doInBackground to onPostExecute.
	 */
	class LoginTask extends AsyncTask<String, Integer, String> {
		private String email;
		private String password;

		@Override
		protected void onPreExecute() {
			loading.setMessage(getString(R.string.txt_wait));
			loading.show();
		}

		@Override
		protected String doInBackground(String... params) {
			email = params[0];
			password = params[1];
			return VSaaS_JSON_API.UserAPI_Login(email, password);
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading.isShowing())
				loading.dismiss();
			Log.i(TAG, "LoginTask: result=" + result);
			// Null means post hit an IOException, such as no connection or a timeout.
			if (result == null) {
				showAlert(getString(R.string.txt_network_error));
				return;
			}
			try {
				int code = new JSONObject(result).getInt("code");
				if (code == 200) {
					loginDone(email, password);
				} else if (code == -2) {
					showNotActivated(email);
				} else {
					// -1 (wrong e-mail or password) and any other code give the same message;
					// unlike CreateTask, unknown codes are not shown as a network error.
					showAlert(getString(R.string.scr_login_failed));
				}
			} catch (JSONException e) {
				// A reply that is not JSON or has no "code" ends here.
				showAlert(getString(R.string.txt_network_error));
			}
		}
	}
}
