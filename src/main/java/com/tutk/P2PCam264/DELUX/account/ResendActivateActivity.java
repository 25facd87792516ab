/*
 * Takes an email address, checks it, and asks the server to resend the account activation mail,
 * with the request running on a background thread through an AsyncTask. While it runs, a loading
 * dialog is shown and hidden through runnables posted to a handler. The server's JSON reply picks
 * one of three alerts. On success, confirming the alert closes the screen and returns the address
 * to the caller with RESULT_OK. The close icon returns RESULT_CANCELED instead.
 */
package com.tutk.P2PCam264.DELUX.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tutk.P2PCam264.receiver.BaseSherlockActivity;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.dialog.CustomedProgressDialog;
import com.wwm.nightowlx.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ResendActivateActivity extends BaseSherlockActivity implements View.OnClickListener  {
	private EditText emailInput;
	/**
	 * Starts as the address passed in under "email" and is overwritten with the trimmed input on
	 * each send; the success dialog returns this value.
	 */
	private String email = null;
	public CustomedProgressDialog loading = null;
	/**
	 * Created while the activity is built, so the posted show and dismiss runnables run on the UI
	 * thread whichever thread calls openLoading or closeLoading.
	 */
	public Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resend);

		Bundle params = this.getIntent().getExtras();
		if(params != null)
			email = params.getString("email");

		((ImageView)findViewById(R.id.iv_activate_close)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_resend)).setOnClickListener(this);

		emailInput = (EditText)findViewById(R.id.edt_email);
		emailInput.setText(email);
		// Returning an empty string discards the inserted text and null keeps it as typed;
		// inserted text equal to a single space is the only case discarded.
		emailInput.setFilters(new InputFilter[]{new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
									   Spanned dest, int dstart, int dend) {
				if(source.equals(" "))
					return "";
				return null;
			}
		}});

		loading = new CustomedProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.iv_activate_close:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.btn_resend:
				email = emailInput.getText().toString().trim();
				// An empty field and an address that fails the email check shared with account
				// creation each show a one-button alert and return without starting a request.
				if(TextUtils.isEmpty(email)) {
					CustomedAlertDialog dialog = new CustomedAlertDialog(this, 
                            null, getResources().getString(R.string.txt_account_empty), 
                            getResources().getString(R.string.ok));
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
					return;
				} else if(!CreateAccountActivity.isEmailValid(email)) {
					CustomedAlertDialog dialog = new CustomedAlertDialog(this, 
                            null, getResources().getString(R.string.txt_account_no_use), 
                            getResources().getString(R.string.ok));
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
					return;
				}
				// Each valid tap starts a new task; the task shows loading before the request and
				// dismisses it once the reply is handled.
				new ResendActivateTask().execute(new String[]{email});
				break;
			default:
				break;
		}
	}

	public void openLoading() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (loading != null && !loading.isShowing()) {
							loading.setMessage(getString(R.string.txt_wait));
							loading.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void closeLoading() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if(loading != null && loading.isShowing()) {
							loading.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Runs the activation request off the main thread: onPreExecute shows loading, doInBackground
	 * calls the server, and onPostExecute parses the reply on the UI thread.
	 */
	class ResendActivateTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return requestActivate(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}
		
		@Override
		protected void onPreExecute() {
			openLoading();
		}
		
		protected String requestActivate(String... params) {
			// String.valueOf passes the address through as text; the method returns the server's
			// reply text.
			return VSaaS_JSON_API.UserAPI_ActivateAccount(String.valueOf(params[0]));
		}
		
		protected void handleResult(String result) {
			closeLoading();

			try {
				// A null reply becomes the text "null", which is not a JSON object, so it ends in
				// the JSONException catch with no alert shown.
				JSONObject jsonObject = new JSONObject(String.valueOf(result));

				// Only codes 200, -1 and -9 produce an alert; a reply without "code", or with any
				// other value, leaves the screen as it was.
				if(jsonObject.has("code")) {
					int code = jsonObject.getInt("code");

					if (code == 200) {
                        CustomedAlertDialog dialog = new CustomedAlertDialog(ResendActivateActivity.this,
                                getResources().getString(R.string.txt_resend_tips_2), 
                                getResources().getString(R.string.txt_resend_tips_3),
                                getResources().getString(R.string.ok));
                        dialog.show();
                        // The screen closes only once the user confirms, returning the address
                        // under "email" with RESULT_OK.
                        dialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {

							@Override
							public void okClick(DialogInterface dialog) {
								dialog.dismiss();
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("email", email);
								intent.putExtras(bundle);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}

							@Override
							public void cancelClick(DialogInterface dialog) {

							}
						});
					} else if ( code == -1){
                        // The -1 and -9 alerts only dismiss themselves, leaving the user on this
                        // screen to try again.
                        CustomedAlertDialog dialog = new CustomedAlertDialog(ResendActivateActivity.this, 
                                null, getResources().getString(R.string.txt_account_nonactivated),
                                getResources().getString(R.string.ok));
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
					} else if (code == -9) {
                        CustomedAlertDialog dialog = new CustomedAlertDialog(ResendActivateActivity.this, 
                                null, getResources().getString(R.string.txt_account_already), 
                                getResources().getString(R.string.ok));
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
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
