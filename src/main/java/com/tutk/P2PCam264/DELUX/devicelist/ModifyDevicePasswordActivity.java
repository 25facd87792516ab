/*
 * Changes a camera's password in two stages: first on the camera over its session, then on the
 * account server. submitPasswordChange validates the three fields, sends the set-password request,
 * sets passwordChanging and arms a one-minute timeout. receiveIOCtrlData handles the camera's
 * reply; on success it stores the new password on the shared DeviceInfo and MyCamera and starts
 * UpdatePasswordTask, whose handleResponse ends the wait and, on server code 200, reconnects the
 * camera before closing the screen. The camera and device record are found in MainActivity's
 * shared lists by the uid extra, and this activity stays registered as the camera's listener until
 * cancelAndFinish or the timeout unregisters it.
 */
package com.tutk.P2PCam264.DELUX.devicelist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.DELUX.account.VSaaS_JSON_API;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.dialog.CustomedProgressDialog;
import com.wwm.nightowlx.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
    密码修改界面
 */


public class ModifyDevicePasswordActivity extends BaseActivity implements View.OnClickListener,IRegisterIOTCListener {

	/**
	 * Matching entry from MainActivity.CameraList; it stays null if no camera has the uid, and
	 * then submit sends no request.
	 */
	private MyCamera camera;
	/**
	 * Shared record from MainActivity.DeviceList; its View_Password is overwritten once the camera
	 * accepts the change.
	 */
	private DeviceInfo deviceInfo;
	private EditText oldPasswordEdit;  //旧密码
	private EditText newPasswordEdit;  //新密码
	private EditText confirmPasswordEdit;  //确认密码
	/**
	 * A single Timer for this activity; its tasks run on the Timer's own background thread, not
	 * the UI thread.
	 */
	private Timer timer = new Timer();
	private TimerTask timeoutTask;
	/**
	 * 1 * 60 * 1000 = 60,000 ms.
	 */
	private final int timeoutMillis = 1*60*1000;
	/**
	 * Set once a request is submitted and cleared when the camera refuses it or the server update
	 * answers; while true, Back is swallowed.
	 */
	private boolean passwordChanging = false;
	/**
	 * Kept in a field because the camera's reply arrives later, in a separate callback that still
	 * needs the submitted value.
	 */
	private String newPassword;

	public  CustomedProgressDialog loading = null;

    /**
     * Created with the activity, so the runnables it receives run on the UI thread, where dialogs
     * may be shown.
     */
    public Handler handler = new Handler();   //处理器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_dev_passowrd);

		((ImageView)findViewById(R.id.iv_device_change_close)).setOnClickListener(this);  //返回按钮
		((ImageView)findViewById(R.id.iv_device_change_done)).setOnClickListener(this);  //确认按钮
		oldPasswordEdit = (EditText)findViewById(R.id.edt_password);  //旧密码
		newPasswordEdit = (EditText)findViewById(R.id.edt_password_new);  //新密码
		confirmPasswordEdit = (EditText)findViewById(R.id.edt_password_confirm);  //确认密码

		// Each field drops a typed single space; see spaceFilter.
		oldPasswordEdit.setFilters(new InputFilter[]{spaceFilter});
		newPasswordEdit.setFilters(new InputFilter[]{spaceFilter});
		confirmPasswordEdit.setFilters(new InputFilter[]{spaceFilter});

		loading = new CustomedProgressDialog(ModifyDevicePasswordActivity.this);

		Bundle bundle = this.getIntent().getExtras();
		String uid = null;
		if (bundle != null) {
			uid = bundle.getString("uid");
		}

		// The search stops at the first case-insensitive UID match and registers this activity for
		// that camera's callbacks.
		for (MyCamera mCamera : MainActivity.CameraList) {
			if (uid.equalsIgnoreCase(mCamera.getUID())) {
				camera = mCamera;
				camera.registerIOTCListener(this);
				break;
			}
		}

		for (DeviceInfo dev : MainActivity.DeviceList) {
			if (uid.equalsIgnoreCase(dev.UID)) {
				deviceInfo = dev;
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_device_change_close:  //取消按钮
				cancelAndFinish();
				break;

			case R.id.iv_device_change_done:  //确定按钮
				submitPasswordChange();
				break;
		}
	}

	/**
	 * Shared by the close button, Back and the final success dialog. It detaches from the camera
	 * and cancels a pending timeout so the timeout cannot fire after the screen is gone. It
	 * reports RESULT_OK in every case.
	 */
	private void cancelAndFinish() {
		if (camera != null) {
			camera.unregisterIOTCListener(this);
		}
		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The checks run in a fixed order and only the first failure is shown. A correct old password
	 * with a 5-character new one passes the earlier checks and stops at the length rule.
	 */
	private void submitPasswordChange() {
		String oldPassword = oldPasswordEdit.getText().toString().trim();  //旧密码
		newPassword = newPasswordEdit.getText().toString().trim();  //新密码
		String confirmPassword = confirmPasswordEdit.getText().toString().trim();  //确认密码

		if (oldPassword.length() == 0) {
			showDialog(getResources().getString(R.string.tips_all_field_can_not_empty));  //未填写旧密码

		} else if (newPassword.length() == 0) {
			showDialog(getResources().getString(R.string.tips_new_psd_can_not_empty));  //未填写新密码

		} else if (confirmPassword.length() == 0) {
			showDialog(getResources().getString(R.string.tips_confirm_can_not_empty));  //未填写确认密码

		} else if (!oldPassword.equals(camera.getPassword())) {
			showDialog(getResources().getString(R.string.tips_old_password_is_wrong));  //密码错误

		} else if (oldPassword.equals(newPassword)) {
			showDialog(getResources().getString(R.string.txt_same_password));  //新旧密码相同

		} else if (!newPassword.equals(confirmPassword)) {
			showDialog(getResources().getString(R.string.tips_new_passwords_do_not_match));  //新密码确认错误

		} else if (newPassword.length() < 6 || newPassword.length() > 20) {
			showDialog(getResources().getString(R.string.tips_password_length_err));  //密码长度错误  正确为6-20

		} else {
			if (camera != null) {
				// When the session is not connected no request is sent: the user is told so, and
				// no wait starts.
				if (camera.isSessionConnected()) {
					Log.i("AAA","sending password change request");
					openLoading();
					// The camera's answer comes back through receiveIOCtrlData.
					camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPassword, newPassword));
				} else {
					showDialog(getResources().getString(R.string.tips_device_offline));
					return;
				}
			}

			//隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(confirmPasswordEdit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			// From here on, Back is ignored in onKeyDown until a reply clears this flag.
			passwordChanging = true;


			// If no successful reply arrives within timeoutMillis, the camera is disconnected and
			// the listener removed; the task runs on the Timer thread, so the dialog must be
			// posted to the UI thread. The timeout of an earlier submit is replaced by this one.
			if (timeoutTask != null) {
				timeoutTask.cancel();
			}
			timeoutTask = new TimerTask() {
				@Override
				public void run() {
					if (camera != null) {
						camera.disconnect();
						camera.unregisterIOTCListener(ModifyDevicePasswordActivity.this);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(getResources().getString(R.string.tips_change_pwd_timeout));  //更改失败

						}
					});
				}
			};
			// Fires once, after timeoutMillis, unless a reply cancels it first.
			timer.schedule(timeoutTask, timeoutMillis);
		}
	}

	/**
	 * Returning "" drops the inserted text and returning null keeps it. Only an insertion whose
	 * whole text equals one space is dropped, so a pasted "a b" keeps its space.
	 */
	private InputFilter spaceFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
			if(source.equals(" ")){
				return "";
			}
			return null;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back returns false whether or not it finishes the screen; other keys get the default
		// handling.
		boolean consumed = false;
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (passwordChanging == false) {
					cancelAndFinish();
				}
				break;

			default:
				consumed = super.onKeyDown(keyCode, event);
				break;
		}
		return consumed;
	}

	/**
	 * One-button alert whose OK only dismisses it. Callers from the Timer thread post here through
	 * runOnUiThread.
	 */
	public void showDialog(String tips){
		CustomedAlertDialog alertDialog = new CustomedAlertDialog(ModifyDevicePasswordActivity.this, null,
				tips,
				getResources().getString(R.string.ok));
		alertDialog.show();
		alertDialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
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
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, int avFrameId, int size, boolean isIframe) {

	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfo, boolean isIframe, int codecId) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Only this activity's camera and only the set-password response are handled; other
		// callbacks pass through untouched.
		if (camera == this.camera && avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP) {
			// The first four bytes of the payload are read little-endian; 0 means the camera
			// accepted the change, and any other value means it refused.
			int result = Packet.byteArrayToInt_Little(data, 0);
			if (result != 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The refusal ends the wait: no timeout, and Back works again.
						closeLoading();
						timeoutTask.cancel();
						passwordChanging = false;
						showDialog(getResources().getString(R.string.tips_change_psd_failed));  //更改安全码失败

					}
				});
			}
			else {
				// The success path runs on the UI thread because it reads an EditText and starts
				// the AsyncTask.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Read from the field again, without trim, and sent to the server as the
						// old password.
						String oldPWD = oldPasswordEdit.getText().toString();
						deviceInfo.View_Password = newPassword;
						// The in-memory camera now holds the new password, so later connections
						// use it.
						ModifyDevicePasswordActivity.this.camera.setPassword(deviceInfo.View_Password);

                        //同步数据库（修改安全码）
						SharedPreferences sp=getSharedPreferences("Login Email", Context.MODE_PRIVATE);
						// Gives "" when no email is stored.
						String email=sp.getString("email","");
						// Argument order is email, UID, old password, new password, matching
						// params[0] to params[3] in requestUpdate.
						new UpdatePasswordTask().execute(new String[]{email,deviceInfo.UID,oldPWD,newPassword});
					}
				});
			}
		}
	}

	@Override
	public void retStartChannel(Camera camera, int avChannel, int nResult) {

	}

	@Override
	public void retStartListen(Camera camera, int startListen, Boolean nResult) {

	}

	@Override
	public void debugSessionInfo(Camera camera, int sessionError) {

	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int channelError) {

	}

	@Override
	public void debugIOCtrlData(Camera camera, int channel, int ioctrlMsgType, int index, byte[] data) {

	}

	/**
	 * Raw AsyncTask: parameters and result are plain Objects, cast in each callback to String[],
	 * Integer[] and String.
	 */
	class UpdatePasswordTask extends AsyncTask {

        @Override
        protected void onPreExecute() {

            openLoading();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs off the UI thread, so the blocking server call does not freeze the screen.
            return requestUpdate((String[])params);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            updateProgress((Integer[])values);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResponse((String)result);
        }

        /**
         * Returns the server's text reply, passed unchanged to handleResponse.
         */
        protected String requestUpdate(String... params) {
            // Send new password of it's WebServer
            return VSaaS_JSON_API.DevicecAPI_UpdatePassword(String.valueOf(params[0]),String.valueOf(params[1]), String.valueOf(params[2]), String.valueOf(params[3]));
        }

        protected void updateProgress(Integer... values) {

        }

        /**
         * Runs on the UI thread once the request returns, so it may touch dialogs and the camera
         * directly.
         */
        protected void handleResponse(String response) {

            closeLoading();
            // The server's answer ends the wait: no timeout, and Back works again.
            timeoutTask.cancel();
            passwordChanging = false;

            try {
                // A failed request gives null, which String.valueOf makes text that does not parse.
                JSONObject jsonObject = new JSONObject(String.valueOf(response));
                // Code 200 (success) and -4 (wrong password) have their own messages; any other
                // code, or an answer that does not parse, tells that the account was not updated.
                if (jsonObject.has("code")) {
                    final int code = jsonObject.getInt("code");
                    if(200 == code){

                        // Restarts the session so the channel is opened with the new password now
                        // stored in deviceInfo.
                        camera.disconnect();
                        camera.connect(deviceInfo.UID);
                        camera.start(Camera.DEFAULT_AV_CHANNEL, deviceInfo.View_Account, deviceInfo.View_Password);
                        passwordChanging = false;

                        CustomedAlertDialog alertDialog2 = new CustomedAlertDialog(ModifyDevicePasswordActivity.this, null,
                                getResources().getString(R.string.tips_modify_security_code_ok),
                                getResources().getString(R.string.ok));
                        alertDialog2.show();
                        alertDialog2.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
                            @Override
                            public void okClick(DialogInterface dialog) {
                                dialog.dismiss();
                                // The screen closes only after the user confirms the success
                                // message.
                                cancelAndFinish();
                            }
                            @Override
                            public void cancelClick(DialogInterface dialog) {
                            }
                        });

                    }else if(-4 == code){
                        showDialog(getResources().getString(R.string.tips_pws_not_correct));  //密码错误
                    }else{
                        showDialog(getResources().getString(R.string.tips_change_psd_account_failed));
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                showDialog(getResources().getString(R.string.tips_change_psd_account_failed));
            }

        }
	}

    /**
     * Posts to the handler so it can be called from any thread. It shows the dialog only when it
     * is not already showing, so repeated calls do not stack, and a touch outside does not dismiss
     * it.
     */
    public void openLoading() {

        if(null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (null != loading) {
                            if (!loading.isShowing()) {
                                loading.setMessage(getString(R.string.txt_wait));
                                loading.setCanceledOnTouchOutside(false);
                                loading.show();
                            }
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Posted the same way as openLoading; dismissing happens only when the dialog is showing, so
     * an extra call does nothing.
     */
    public void closeLoading() {

        if(null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        if (null != loading) {
                            if (loading.isShowing()) {

                                loading.dismiss();
                            }

                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
