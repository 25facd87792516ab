/*
 * Asks the server to send a password reset for an address the user enters, running the request on
 * a background thread through an AsyncTask. A loading dialog covers the request, shown and hidden
 * through runnables posted to a handler. On a success reply, the address and the time of the
 * request are stored in the "Login Email" preferences. A confirmation alert then returns the
 * address to the caller with RESULT_OK. Input errors and a -1 reply show alerts and keep the
 * screen open.
 */
package com.tutk.P2PCam264.DELUX.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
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

public class ResetPasswordActivity extends BaseSherlockActivity implements View.OnClickListener {
	private EditText emailInput = null;
	private Button resetButton = null;	
	/**
	 * Holds the input as it was at the last reset tap; it also forms the preference keys written
	 * on success and is the value returned to the caller.
	 */
	public String email = null;	
	
	public CustomedProgressDialog loading = null;
	public Handler handler = new Handler();
	
	/**
	 * Returning an empty string discards the inserted text and null keeps it; inserted text equal
	 * to a single space is the only case discarded.
	 */
	private InputFilter emailFilter = new InputFilter() {
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			if(source.equals(" "))
				return "";
			return null;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		
		Bundle params = this.getIntent().getExtras();
		if(params != null)
			email = params.getString("email");
		
		((ImageView)findViewById(R.id.iv_reset_close)).setOnClickListener(this);
		
		emailInput = (EditText)findViewById(R.id.edt_email);
		emailInput.setFilters(new InputFilter[]{emailFilter});
		
		resetButton = (Button)findViewById(R.id.btn_reset);
		resetButton.setOnClickListener(this);
		
		loading = new CustomedProgressDialog(ResetPasswordActivity.this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_reset:
				// Taken as typed, without trimming; the length check catches only a completely
				// empty field.
				email = emailInput.getText().toString();
				
				// An empty field or an invalid address shows an alert and sends nothing; only a
				// valid address starts a ResetPasswordTask.
				if(email.length() == 0) {
					showDialog(getString(R.string.txt_account_no));
				} else if(!CreateAccountActivity.isEmailValid(email)){
					showDialog(getString(R.string.txt_account_err_title), 
							getString(R.string.txt_account_reset_err));
				} else {
					new ResetPasswordTask().execute(new String[]{email});					
				}
				break;
			case R.id.iv_reset_close:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
		}
	}
	
	/**
	 * Message-only alert; the overload below adds a title. Both are closed by their OK button.
	 */
	public void showDialog(String msg) {
		CustomedAlertDialog dialog = new CustomedAlertDialog(this, 
                null, msg, getString(R.string.ok));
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
	
	public void showDialog(String title, String msg) {
		CustomedAlertDialog dialog = new CustomedAlertDialog(this, 
                title, msg, getString(R.string.ok));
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
	
	class ResetPasswordTask extends AsyncTask<String, Integer, String> {
		
		protected String requestReset(String... params) {
			return VSaaS_JSON_API.UserAPI_ForgotPassword(String.valueOf(params[0]));
		}
		
		protected void handleResult(String result) {
			closeLoading();
			Log.i(TAG, "ResetTask: result=" + result);
			
			// A null reply ends here, after loading has been closed, with no message shown.
			if (result == null)
				return;
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code")) {
					int code = jsonObject.getInt("code");
					if (code == 200) {
						SharedPreferences prefs = getSharedPreferences(
								"Login Email", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean(email, true);
						editor.putLong(email + "_psd_time",
								System.currentTimeMillis()).apply();

						// The reply arrives later, so the activity may already be finishing; the
						// alert is then skipped, while the preferences above are still written.
						if (!isFinishing()) {
                            CustomedAlertDialog dialog = new CustomedAlertDialog(ResetPasswordActivity.this, 
                                    email, getResources().getString(R.string.resend), 
                                    getResources().getString(R.string.ok));
                            dialog.show();
                            dialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
								
								@Override
								public void okClick(DialogInterface dialog) {
									// Confirming closes the screen and returns the address under
									// "email" with RESULT_OK.
									dialog.dismiss();

									Bundle bundle = new Bundle();
									bundle.putString("email", email);
									Intent intent = new Intent();
									intent.putExtras(bundle);
									setResult(Activity.RESULT_OK, intent);
									finish();
								}
								
								@Override
								public void cancelClick(DialogInterface dialog) {
									
								}
							});
						}

					} else if (code == -1 ) {
                        // A -1 reply reuses the title and message of the invalid-address check;
                        // other codes show nothing.
                        CustomedAlertDialog dialog = new CustomedAlertDialog(ResetPasswordActivity.this, 
                                getResources().getString(R.string.txt_account_err_title), 
                                getResources().getString(R.string.txt_account_reset_err), 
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
		
		protected void onPreExecute() {
			openLoading();
		}
		
		@Override
		protected String doInBackground(String... params) {
			return requestReset(params);
		}
		
		protected void onPostExecute(String result) {
			handleResult(result);
		}
		
	}
}
