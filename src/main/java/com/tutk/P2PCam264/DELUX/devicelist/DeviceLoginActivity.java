/*
 * Lets the user enter a camera's password, checks it by opening a P2P session with that device,
 * and on success adds the device to the signed-in cloud account, saves it in the local database
 * and returns its details to the caller. onCreate takes the UID, name and type from intent extras
 * or from a scan result. A tap on done builds a MyCamera and connects it on a worker thread, and
 * the camera answers through receiveSessionInfo and receiveChannelInfo on the UI thread. A channel
 * state of 2 starts DeviceAddTask, and only its reply code 200 leads to addDeviceAndFinish. The
 * connecting flag and the camera field are shared by these steps, and the loading dialog stays up
 * from the tap until a failure or the account reply.
 */
package com.tutk.P2PCam264.DELUX.devicelist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import talvevik.DatabaseManager;
import talvevik.ThreadTPNS;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DELUX.about.WebViewActivity;
import com.tutk.P2PCam264.DELUX.account.VSaaS_JSON_API;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.dialog.CustomedProgressDialog;
import com.wwm.nightowlx.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLoginActivity extends BaseActivity implements View.OnClickListener ,IRegisterIOTCListener{
	public final int REQUEST_CODE_CHECK_DEVICE = 2;

	private EditText userNameEdit;
	private EditText passwordEdit;
	private TextView tipsText;
	private Button helpButton;

	private String uid;
	private String password;
	private String deviceName;
	private String viewAccount;
	/**
	 * Defaults to 0; onCreate replaces it with the "type" extra, or with the value read from a
	 * 22-character UID suffix.
	 */
	private int deviceType = 0;
	/**
	 * True from the done tap until a session or channel callback ends the attempt. While it is
	 * true, the back key is ignored and close disconnects the camera first.
	 */
	private boolean connecting = false;

	/**
	 * Built while the activity is constructed on the main thread, so openLoading and closeLoading
	 * can be called from any thread and still touch the dialog on the UI thread.
	 */
	private Handler handler = new Handler();
	public CustomedProgressDialog loading = null;
	/**
	 * Camera of the newest attempt. The callbacks compare against it, so events from a camera that
	 * a later tap replaced are dropped.
	 */
	private MyCamera camera = null;


	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logindevice);

        ((ImageView)findViewById(R.id.iv_device_login_close)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.iv_device_login_done)).setOnClickListener(this);

        tipsText = (TextView)findViewById(R.id.tv_device_login_tips_3);
		String tipsTxt = tipsText.getText().toString();
		// Finds the first occurrence of the key phrase in the tip text and colours that range
		// orange. The end offset is the start plus the phrase length.
		int start = tipsTxt.indexOf(getResources().getString(R.string.txt_guide_four_tips_3_key));
		int end = start + getResources().getString(R.string.txt_guide_four_tips_3_key).length();
		SpannableStringBuilder builder = new SpannableStringBuilder(tipsTxt);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_orange)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tipsText.setText(builder);
        helpButton = (Button)findViewById(R.id.btn_device_login_help);
        helpButton.setOnClickListener(this);

        userNameEdit = (EditText)findViewById(R.id.edt_name);
		// The connection always logs in as "admin". The value typed here is used only as the view
		// account for the cloud call and in the result bundle.
		userNameEdit.setText("admin");
        passwordEdit = (EditText)findViewById(R.id.edt_password);
		loading = new CustomedProgressDialog(this);

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			uid = extras.getString("uid");
			deviceName = extras.getString("name");
			deviceType = extras.getInt("type", 0);
			// A 22-character UID carries a two-character type suffix after the 20-character UID
			if (uid != null && uid.length() == 22) {
				// For example, a 22-character UID ending in "01" sets type 0, while any other
				// suffix keeps the type from the extras. In both cases only the first 20
				// characters are kept.
				if (uid.endsWith("01"))
					deviceType = 0;
				uid = uid.substring(0, 20);
			}

			// A scan result replaces any UID taken from the "uid" extra.
			String uidScan = extras.getString("SCAN_RESULT");
			if (uidScan != null) {
                // Only the first 20 characters are kept; a shorter code is kept whole. Only an
                // exact length of 22 is read for a type suffix.
                uid = uidScan.length() > 20 ? uidScan.substring(0, 20) : uidScan;
                // For example, a code ending in "00" or "01" gives type 0 and one ending in "02"
                // gives 1. A 21-character code is cut to 20 characters but keeps the type from the
                // extras.
                if(uidScan.length() == 22) {
                    if (uidScan.endsWith("00"))
                        deviceType = 0;
                    else if (uidScan.endsWith("01"))
                        deviceType = 0;
                    else
                        deviceType = 1;
                }
            }
		}
	}


	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_device_login_close:
			// A pending attempt is disconnected and unregistered before finishing, so its late
			// callbacks no longer reach this activity.
			if (connecting && camera != null) {
				camera.disconnect();
				camera.unregisterIOTCListener(this);
			}
			this.setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.iv_device_login_done:
			viewAccount = userNameEdit.getText().toString().trim();
			// Both values are trimmed, so input made only of spaces counts as empty and gets the
			// matching alert.
			password = passwordEdit.getText().toString().trim();
			
			if(TextUtils.isEmpty(viewAccount))
			{
				showAlertDialog(getString(R.string.txt_none_userName));
				return;
			}
			if(TextUtils.isEmpty(password))
			{
				showAlertDialog(getString(R.string.txt_none_password));
				return;
			}

            // The password is logged as asterisks; the other fields are logged as they are.
            Log.i("AAA", uid + "   "+deviceName+"   " + "****" + "   " + deviceType + "   " + viewAccount);
			// A repeated tap drops the previous camera first, so only the newest attempt's
			// callbacks pass the identity check.
			if (connecting && camera != null) {
				camera.disconnect();
				camera.unregisterIOTCListener(this);
			}
			openLoading();
			connecting = true;
			// The device login pairs "admin" with the typed password; the typed account name plays
			// no part in the connection.
			camera = new MyCamera(deviceName, uid, "admin", password);
			new Thread(new Runnable() {
                @Override public void run() {
                    // The listener is registered before connect so that no early session event is
                    // missed. Connect and start run off the UI thread because their outcome
                    // arrives only through the callbacks.
                    camera.registerIOTCListener(DeviceLoginActivity.this);
                    camera.connect(uid);
                    camera.start(0, "admin", password);
                }
            }).start();
			break;

		case R.id.btn_device_login_help:
			Log.i("testlog","--Help--");
            startActivity(new Intent(this, WebViewActivity.class));
			break;
		default:
			break;
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rec = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While an attempt is running, the back key does nothing here. In both branches the
			// method returns false for back.
			if(!connecting) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
			rec = false;
			break;

		default:
			rec = super.onKeyDown(keyCode, event);
			break;
		}
		return rec;
	}

	/**
	 * Reached only after the account API answers with code 200. It starts ThreadTPNS for the UID,
	 * stores the device with the "admin" account and the typed password, then returns the new
	 * database id and the credentials with RESULT_OK.
	 */
	private void addDeviceAndFinish() {
		ThreadTPNS t = new ThreadTPNS(this, uid, 2);
		t.start();

        DatabaseManager dbm = new DatabaseManager(this);
        // The id that addDevice returns is handed back to the caller as "db_id".
        long dbId = dbm.addDevice(deviceName, uid, "", "", "admin", password, 3, 0);

        Bundle bundle = new Bundle();
        bundle.putLong("db_id", dbId);
        bundle.putString("dev_uid", uid);
        bundle.putString("dev_nickname", deviceName);
        bundle.putString("dev_name", deviceName);
        bundle.putString("dev_pwd", password);
        bundle.putString("view_acc", viewAccount);
        // Device password and view password are both the single password typed on this screen.
        bundle.putString("view_pwd", password);
        bundle.putInt("video_quality", 0);
        bundle.putInt("camera_channel", 0);

        Intent result = new Intent();
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	private void addDeviceToAccount()
	{
		// Reads the email stored under "email" in the "Login Email" preferences, or null if none
		// is stored.
		SharedPreferences preLoginRecord = getSharedPreferences("Login Email", Context.MODE_PRIVATE);
		String email = preLoginRecord.getString("email", null);
		// The order of the array matters: callAddDeviceApi reads email, uid, view account,
		// password and name by index 0 to 4.
		new DeviceAddTask().execute(new String[] { email, uid, viewAccount, password, deviceName });
	}

	/**
	 * Calls the cloud add-device API on a background thread and handles the reply on the UI
	 * thread.
	 */
	class DeviceAddTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
			// The dialog is usually already showing from the done tap. openLoading shows it only
			// if it is not showing, so one dialog stays up.
			openLoading();
		}

        @Override
        protected String doInBackground(String... params) {
            return callAddDeviceApi(params);
        }

        protected String callAddDeviceApi(String... params)
        {
            Log.i("Zed", " --------------- deviceAddTask ------------");
            // String.valueOf turns a null entry, such as a missing stored email, into the text
            // "null" before it reaches the API.
            String result = VSaaS_JSON_API.DevicecAPI_Add(String.valueOf(params[0]), String.valueOf(params[1]), String.valueOf(params[2]), String.valueOf(params[3]), String.valueOf(params[4]));
            Log.i("Zed", " deviceAddTask == " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            handleAddResult(result);
        }

        /**
         * Only codes 200, -1 and -6 get handled. Any other code or a reply without "code" closes
         * the loading dialog without a message; unparsable JSON is shown as a network error.
         */
        protected void handleAddResult(String result) {
            // Runs before any branch, so every outcome, including a code that gets no message,
            // ends the loading dialog.
            closeLoading();
            Log.i("AAA","result="+result);
            if (result != null) {
                try {
                    JSONObject jResp = new JSONObject(result);
                    if(jResp.has("code")){
                        int code = jResp.getInt("code");
                        if (code == 200) {
                            // Only this branch saves the device and finishes. For example, a reply
                            // of {"code":-6} only shows the already-added alert, and the screen
                            // stays open.
                            addDeviceAndFinish();
                        } else if (code == -1) {
                            showAlertDialog(getString(R.string.txt_account_valid));
                        } else if (code == -6) {
                            showAlertDialog(getString(R.string.txt_device_already_add));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlertDialog(getString(R.string.txt_network_error));
                }
            } else {
                showAlertDialog(getString(R.string.txt_network_error));
            }
        }
	}

    /**
     * Posts the show to the main thread. The isShowing check keeps repeated calls to a single
     * dialog, and any exception thrown while showing is printed and ignored.
     */
    public void openLoading() {
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if ((loading != null) && !loading.isShowing()) {
                            loading.setMessage(getString(R.string.txt_device_add_tips));
                            loading.setCanceledOnTouchOutside(false);
                            loading.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Posts the dismiss to the main thread and does nothing if the dialog is not showing.
     * Exceptions are printed and ignored.
     */
    public void closeLoading() {
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if ((loading != null) && loading.isShowing()) {
                            loading.dismiss();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void showAlertDialog(String message) {
        // The alert has a title of null and a single OK button, which dismisses it. The cancel
        // callback does nothing.
        CustomedAlertDialog ad = new CustomedAlertDialog(this, null,
                message, this.getString(R.string.ok));
        ad.show();
        ad.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {

            @Override
            public void okClick(DialogInterface dlg) {
                dlg.dismiss();
            }

            @Override
            public void cancelClick(DialogInterface dlg) {
            }
        });
    }


    @Override
    public void receiveFrameData(Camera camera, int avChannel, int avDataRate, int avDataRateInfo, boolean isP2PTunnel) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIFrame, int codecId) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }

	/**
	 * Called off the UI thread, so the work is moved to runOnUiThread. Events from any camera
	 * other than the current one, or that arrive while finishing, are ignored. Code 4 ends with
	 * the unknown alert, 1 or 2 cause no action, and any other code ends with the failed alert.
	 * Each ending path disconnects, unregisters, clears connecting and closes the dialog before
	 * the alert.
	 */
	@Override public void receiveSessionInfo(final Camera camera, final int resultCode) {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (camera == DeviceLoginActivity.this.camera) {
					if (!isFinishing()) {
                        if (resultCode == 4) {
							if(DeviceLoginActivity.this.camera != null){
								DeviceLoginActivity.this.camera.disconnect();
								DeviceLoginActivity.this.camera.unregisterIOTCListener(DeviceLoginActivity.this);
							}
							connecting = false;
                            closeLoading();
							showAlertDialog(getString(R.string.tips_check_unknown));
						} else if (resultCode == 2 || resultCode == 1) {
						} else {
                            if(DeviceLoginActivity.this.camera != null){
                                DeviceLoginActivity.this.camera.disconnect();
                                DeviceLoginActivity.this.camera.unregisterIOTCListener(DeviceLoginActivity.this);
                            }
							connecting = false;
                            closeLoading();
							showAlertDialog(getString(R.string.tips_check_failed));
						}
					}
				}
			}

		});
	}

    @Override
    public void debugSessionInfo(Camera camera, int errorCode) {

    }

	/**
	 * Moves to the UI thread and acts only for the current camera. State 2 closes the test session
	 * and goes on to the account call while the dialog stays up. State 5 shows the wrong-password
	 * alert and state 6 the failed alert. Any other state is ignored.
	 */
	@Override public void receiveChannelInfo(final Camera camera, int avChannel, final int state) {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				if (DeviceLoginActivity.this.camera == camera) {
					if(!isFinishing()){
						if(state == 2)
						{
							if(DeviceLoginActivity.this.camera != null){
								// The device check is over at this point, so the session is closed
								// before the cloud request starts.
								DeviceLoginActivity.this.camera.disconnect();
								DeviceLoginActivity.this.camera.unregisterIOTCListener(DeviceLoginActivity.this);
							}
							connecting = false;
							addDeviceToAccount();
						}
						else if(state == 5)
						{
							if(DeviceLoginActivity.this.camera != null){
								DeviceLoginActivity.this.camera.disconnect();
								DeviceLoginActivity.this.camera.unregisterIOTCListener(DeviceLoginActivity.this);
							}
							connecting = false;
                            closeLoading();
							showAlertDialog(getString(R.string.tips_pws_not_correct));
						}
						else if(state == 6)
						{
							if(DeviceLoginActivity.this.camera != null){
								DeviceLoginActivity.this.camera.disconnect();
								DeviceLoginActivity.this.camera.unregisterIOTCListener(DeviceLoginActivity.this);
							}
							connecting = false;
                            closeLoading();
							showAlertDialog(getString(R.string.tips_check_failed));
						}
					}
				}
			}

		});
	}

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
    }

    @Override
    public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int dataSize, byte[] data) {

    }

    @Override public void retStartChannel(Camera camera, int avChannel, int result) {
    }

    @Override
    public void retStartListen(Camera camera, int avChannel, Boolean isStart) {
    }
}
