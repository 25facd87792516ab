/*
 * onClick checks the form, then CreateTask shows a progress dialog, calls UserAPI_CreateAccount
 * off the UI thread and maps the reply code to a dialog. Only code 200 leads to showCreated, and
 * its sign-in button is the one path that sets a result. The task keeps the submitted e-mail and
 * password in its own fields, so the result carries what was sent, not what the inputs hold later.
 */
package com.tutk.P2PCam264.DELUX.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.tutk.P2PCam264.receiver.BaseSherlockActivity;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.dialog.CustomedCreateAccountDialog;
import com.tutk.dialog.CustomedProgressDialog;
import com.wwm.nightowlx.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * Creates a cloud account from an e-mail address and a password; on success it shows the new
 * account and returns "email" and "password" with RESULT_OK, which LoginActivity passes to the
 * sign-in form.
 */
public class CreateAccountActivity extends BaseSherlockActivity implements View.OnClickListener {
	private static final Pattern EMAIL_PATTERN =
			Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	private EditText emailInput;
	private EditText passwordInput;
	private EditText confirmInput;
	private CustomedProgressDialog loading;

	/** Format check of an e-mail address (local part, @, domain with a top-level part). */
	public static boolean isEmailValid(String email) {
		// Null is treated as invalid instead of throwing.
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_account);

		emailInput = (EditText) findViewById(R.id.edt_create_email);
		passwordInput = (EditText) findViewById(R.id.edt_create_password);
		confirmInput = (EditText) findViewById(R.id.edt_create_confirm);
		findViewById(R.id.btn_create_submit).setOnClickListener(this);
		loading = new CustomedProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		// Only the e-mail is trimmed; spaces in the password count and must match the confirm
		// field exactly.
		String email = emailInput.getText().toString().trim();
		String password = passwordInput.getText().toString();
		// The checks run in order and only the first failure is reported, e.g. an empty e-mail
		// hides a password mismatch.
		if (TextUtils.isEmpty(email)) {
			showAlert(getString(R.string.txt_account_empty));
		} else if (!isEmailValid(email)) {
			showAlert(getString(R.string.txt_account_no_use));
		} else if (TextUtils.isEmpty(password)) {
			showAlert(getString(R.string.txt_none_password));
		} else if (!password.equals(confirmInput.getText().toString())) {
			showAlert(getString(R.string.scr_password_mismatch));
		} else {
			new CreateTask().execute(email, password);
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

	/** Shows the created account; "Sign in" returns it to LoginActivity. */
	private void showCreated(final String email, final String password) {
		CustomedCreateAccountDialog dialog = new CustomedCreateAccountDialog(this,
				getString(R.string.scr_account_created), email, password);
		dialog.setLeftButton(getString(R.string.cancel));
		dialog.setRightButton(getString(R.string.scr_login));
		dialog.show();
		dialog.setOnDialogButtonClickListener(new CustomedCreateAccountDialog.OnDialogButtonClickLister() {
			@Override
			public void okClick(DialogInterface dialog) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("email", email);
				intent.putExtra("password", password);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

			// Cancel only closes the dialog, leaving the user on the form with no result set.
			@Override
			public void cancelClick(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * doInBackground saves params[0] and params[1] into the fields so onPostExecute can pass them
	 * to showCreated; AsyncTask runs the two in that order.
	 */
	class CreateTask extends AsyncTask<String, Integer, String> {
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
			return VSaaS_JSON_API.UserAPI_CreateAccount(email, password);
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading.isShowing())
				loading.dismiss();
			Log.i(TAG, "CreateTask: result=" + result);
			// post returns null when the request fails with an IOException, such as no connection
			// or a timeout.
			if (result == null) {
				showAlert(getString(R.string.txt_network_error));
				return;
			}
			try {
				// A reply that is not JSON or has no "code" throws JSONException and is reported
				// like a network error.
				int code = new JSONObject(result).getInt("code");
				if (code == 200) {
					showCreated(email, password);
				} else if (code == -1) {
					showAlert(getString(R.string.scr_account_registered));
				} else {
					// Codes other than 200 and -1 get the same message.
					showAlert(getString(R.string.txt_network_error));
				}
			} catch (JSONException e) {
				showAlert(getString(R.string.txt_network_error));
			}
		}
	}
}
