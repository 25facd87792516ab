/*
 * Shows and edits one camera's settings: its nickname, recording mode and motion sensitivity. It
 * also offers screens for the password and device info, and a way to remove the camera. onCreate
 * finds the camera and its DeviceInfo by UID in MainActivity's shared lists, then asks the camera
 * for its record mode and motion settings. The camera's replies come in on its callback thread,
 * are packed into Messages and applied to the views by the handler. doOk checks the typed name and
 * either finishes at once or runs UpdateNameTask. On a code-200 reply that task stores the name
 * and calls doOk again, which then finishes.
 */
package com.tutk.P2PCam264.DELUX.devicelist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import talvevik.DatabaseManager;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.DELUX.account.VSaaS_JSON_API;
import com.tutk.P2PCam264.DELUX.recording.RecordingModeActivity;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.dialog.CustomedProgressDialog;
import com.wwm.nightowlx.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDetailsActivity extends BaseActivity implements View.OnClickListener, IRegisterIOTCListener {
	private String deviceUid;
	private String deviceName;
	private DatabaseManager databaseManager;
	private String email;

	private String[] recordingModes;
	/**
	 * Index into recordingModes; it is set from byte 4 of the record response or from
	 * RecordingModeActivity's result, and passed back to that screen as "mode".
	 */
	private int recordType;
	private TextView motionText;
	private TextView recordText;
	private EditText editName;

	private CustomedProgressDialog loadingDialog;

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the motion and recording
	 * results apart by these values.
	 */
	private final int defaultRequestCode = 10;
	private final int motionRequestCode = 11;
	private final int recordRequestCode = 12;
	/**
	 * doOk compares these two extras and writes the name to the "channelinfo pref" preferences
	 * only when they are equal.
	 */
	private int currentDevPos;
	private int selectDevPos;
	private MyCamera camera = null;
	private DeviceInfo deviceInfo = null;
	/**
	 * Sensitivity from 0 to 100; onActivityResult and the handler map it to one of three labels.
	 */
	private int motionSensitivity = 0;
	/**
	 * Held as a field so that UpdateNameTask's result handler can apply the same name that was
	 * sent to the server.
	 */
	private String newName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_detail);
		ImageView ivClose = (ImageView) findViewById(R.id.iv_detail_close);
		ivClose.setOnClickListener(this);
		ImageView ivDone = (ImageView) findViewById(R.id.iv_detail_done);
		ivDone.setOnClickListener(this);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			deviceName = bundle.getString("name");
			deviceUid = bundle.getString("uid");
			currentDevPos = bundle.getInt("current_dev_pos");
			selectDevPos = bundle.getInt("select_dev_pos");

		}

		// UIDs are matched without regard to case; if no camera matches, camera stays null and
		// each connected-only action below does nothing.
		for (MyCamera m : MainActivity.CameraList) {
			if (deviceUid.equalsIgnoreCase(m.getUID())) {
				camera = m;
				camera.registerIOTCListener(this);
				break;
			}

		}

		for (DeviceInfo device : MainActivity.DeviceList) {
			if (deviceUid.equalsIgnoreCase(device.UID)) {
				deviceInfo = device;
				break;
			}
		}

		databaseManager = new DatabaseManager(this);
		loadingDialog = new CustomedProgressDialog(this);

		SharedPreferences account = getSharedPreferences("Login Email", Context.MODE_PRIVATE);
		email = account.getString("email", null);

		recordingModes = getResources().getStringArray(R.array.recording_mode);

		editName = (EditText) this.findViewById(R.id.edt_name);
		editName.setText(deviceName);
		motionText = (TextView) this.findViewById(R.id.txt_motion);
		recordText = (TextView) this.findViewById(R.id.tv_record);

		TextView uid = (TextView) this.findViewById(R.id.txt_uid);
		uid.setText(deviceUid);
		TextView password = (TextView) this.findViewById(R.id.btn_password);
		password.setOnClickListener(this);
		LinearLayout layoutRecord = (LinearLayout) this.findViewById(R.id.layout_detail_record);
		layoutRecord.setOnClickListener(this);
		LinearLayout layoutMotion = (LinearLayout) this.findViewById(R.id.layout_detail_motion);
		layoutMotion.setOnClickListener(this);

		TextView txtInfo = (TextView) this.findViewById(R.id.btn_info);

		txtInfo.setOnClickListener(this);
		
		Button btnRemove = (Button) this.findViewById(R.id.btn_device_detail_remove);
		btnRemove.setOnClickListener(this);
		// The loading dialog opened here is closed only when the motion-detect response arrives;
		// the record-mode response leaves it open.
		if ((camera != null) && (camera.isSessionConnected())) {
			openLoading();
			camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(0));
			// The record request goes to channel 0, but the motion request uses the device's
			// ChannelIndex, so deviceInfo must have been found for this UID.
			camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(deviceInfo.ChannelIndex));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering again here makes the listener active once more after onPause removes it.
		if (camera != null) {
			camera.registerIOTCListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.unregisterIOTCListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.iv_detail_close:
			this.finish();
			break;
		case R.id.iv_detail_done: {
			doOk();
			break;
		}
		case R.id.btn_password:
			if ((camera != null) && (camera.isSessionConnected())) {
				Bundle bundle = new Bundle();
				bundle.putString("uid", deviceUid);
				Intent intent = new Intent();
				intent.setClass(this, ModifyDevicePasswordActivity.class);
				intent.putExtras(bundle);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			break;
		case R.id.layout_detail_record: {

			if ((camera != null) && (camera.isSessionConnected())) {
				Bundle bundle = new Bundle();
				bundle.putString("uid", deviceUid);
				bundle.putInt("mode", recordType);
				Intent intent = new Intent();
				intent.setClass(this, RecordingModeActivity.class);
				intent.putExtras(bundle);
				this.startActivityForResult(intent, recordRequestCode);

				this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			break;
		}
		case R.id.layout_detail_motion: {

			if ((camera != null) && (camera.isSessionConnected())) {
				Bundle bundle = new Bundle();
				bundle.putString("uid", deviceUid);
				bundle.putInt("sens", motionSensitivity);
				Intent eventSettingIntent = new Intent();
				eventSettingIntent.setClass(this, EventMotionSettingActivity.class);
				eventSettingIntent.putExtras(bundle);
				this.startActivityForResult(eventSettingIntent, motionRequestCode);
				this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			break;
		}
		case R.id.btn_info: {
			if ((camera != null) && (camera.isSessionConnected())) {
				Bundle bundle = new Bundle();
				bundle.putString("uid", deviceUid);
				Intent intent = new Intent();
				intent.setClass(this, DeviceInfoActivity.class);
				intent.putExtras(bundle);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			break;
		}
		case R.id.btn_device_detail_remove:
		{
			// Removal is confirmed first; on OK the caller receives RESULT_CODE_DELETE along with
			// the UID, and this screen finishes without deleting anything itself.
			CustomedAlertDialog dialog = new CustomedAlertDialog(this, null, getString(R.string.txt_remove_device_really), getString(R.string.cancel), getString(R.string.ok));
			dialog.show();
			dialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {

				@Override
				public void cancelClick(DialogInterface dialog) {

					dialog.dismiss();
				}
				
				@Override
				public void okClick(DialogInterface dialog) {

					dialog.dismiss();
					Bundle bundle = new Bundle();
					bundle.putString("uid", deviceUid);
					Intent intent=new Intent();
					intent.putExtras(bundle);
					setResult(DeviceListActivity.RESULT_CODE_DELETE, intent);
					finish();
				}
			});
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == motionRequestCode) && (resultCode == RESULT_OK)) {
			motionSensitivity = data.getExtras().getInt("sens");
			String[] detection = getResources().getStringArray(R.array.motion_detection_ignore);
			// Sensitivity maps to labels in this way: 25 or below uses detection[2] (e.g. 20), 26
			// to 99 uses detection[1] (e.g. 60), and exactly 100 uses detection[0]. Values above
			// 100 leave the text as it was.
			if (motionSensitivity <= 25) {
				motionText.setText(detection[2]);
			} else if (motionSensitivity < 100 && motionSensitivity > 25) {
				motionText.setText(detection[1]);
			} else if (motionSensitivity == 100) {
				motionText.setText(detection[0]);
			}
		} else if ((requestCode == recordRequestCode) && (resultCode == RESULT_OK)) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The returned mode is used directly as an index into recordingModes.
				recordType = extras.getInt("recordType");
				recordText.setText(recordingModes[recordType]);
			}
		}
	}

	/**
	 * The name check runs in order: empty after trimming, then longer than 24 bytes in the default
	 * charset, then a clash with another device's nickname. Each failure shows an alert and leaves
	 * the screen open. In UTF-8, for example, eight three-byte characters make exactly 24 bytes
	 * and pass.
	 */
	public void doOk() {
		newName = editName.getText().toString().trim();
		if (TextUtils.isEmpty(newName)) {
			showAlert(getString(R.string.txt_edit_name));
			return;
		}

		if (newName.getBytes().length > 24) {
			showAlert(getString(R.string.txt_pls_name_too_long));
			return;
		}
		// A changed name goes to the server first and returns here through UpdateNameTask. On that
		// second pass NickName already equals newName, so the else branch finishes the screen.
		if (deviceInfo != null && !newName.equals(deviceInfo.NickName)) {
			boolean duplicateName = false;
			// Every device in the list is checked, but this device cannot match, since its own
			// nickname differs from newName by this point.
			for (DeviceInfo device : MainActivity.DeviceList) {
				if (newName.equals(device.NickName)) {
					duplicateName = true;
					break;
				}
			}
			if (duplicateName) {
				showAlert(getString(R.string.txt_deive_name_dulip));
			} else {
				new UpdateNameTask().execute(new String[] { email, deviceInfo.UID, newName });
			}

		} else {

			// This branch is also taken when deviceInfo is null, so the name is then saved only to
			// preferences, and only when the two positions match.
			if (selectDevPos == currentDevPos) {
				SharedPreferences sharedPrefs = getSharedPreferences("channelinfo pref", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString("name", newName);
				editor.apply();
			}

			setResult(RESULT_OK);
			this.finish();
		}
	}

	/**
	 * Shows a dialog with a single OK button that closes it; the cancel callback has nothing to
	 * do.
	 */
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

	@Override
	public void receiveFrameData(Camera camera, int avChannel, int frameSize, int timestamp, boolean isSupportPlayBack) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Bundle bundle = new Bundle();
		Message msg = handler.obtainMessage();

		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Bundle bundle = new Bundle();
		Message msg = handler.obtainMessage();

		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", avChannel);
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		Bundle bundle = new Bundle();
		Message msg = handler.obtainMessage();

		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Only the record-mode and motion-detect responses change the UI; session and channel messages
	 * fall to the default case.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_RESP:
				// Only values 0 to 3 in byte 4 are accepted as a mode index; any other value
				// leaves recordText unchanged.
				if (data[4] > -1 && data[4] < 4) {
					recordType = data[4];
					recordText.setText(recordingModes[recordType]);
				}

				break;

			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP: {
				closeLoading();
				// Sensitivity is a little-endian int read from offset 4 and mapped to labels with
				// the same thresholds as in onActivityResult.
				motionSensitivity = Packet.byteArrayToInt_Little(data, 4);
				
				String[] detection = getResources().getStringArray(R.array.motion_detection_ignore);
				if (motionSensitivity <= 25) {
					motionText.setText(detection[2]);
				} else if (motionSensitivity < 100 && motionSensitivity > 25) {
					motionText.setText(detection[1]);
				} else if (motionSensitivity == 100) {
					motionText.setText(detection[0]);
				}
				break;
			}
			default:
				break;
			}

		}
	};

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isComplete, int codecId) {
	}

	@Override
	public void retStartChannel(Camera camera, int avChannel, int result) {

	}

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean isStart) {

	}

	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int dataSize, byte[] data) {

	}

	/**
	 * The raw AsyncTask takes doOk's three strings (email, UID, new name) and casts them back to
	 * String[] for the name-update call.
	 */
	private class UpdateNameTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			return updateName((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			openLoading();
		}

		protected String updateName(String... arg) {
			return VSaaS_JSON_API.DevicecAPI_UpdateName(String.valueOf(arg[0]), String.valueOf(arg[1]), String.valueOf(arg[2]));
		}

		protected void handleResult(String res) {
			closeLoading();
			Log.i("AAA", "res=" + res);
			try {
				// A failed request gives null, which String.valueOf makes text that does not parse.
				JSONObject responseObject = new JSONObject(String.valueOf(res));

				// Only code 200 applies the rename locally and in the database; -1 shows an
				// account alert. Other codes leave the screen open without any message; a response
				// that fails to parse shows a network error.
				if (responseObject.has("code")) {
					int code = responseObject.getInt("code");

					if (code == 200) {
						deviceInfo.NickName = newName;

						// The row is updated by its DBID, with the two empty strings written into
						// the fields in between. Calling doOk next then finds the names equal and
						// finishes with RESULT_OK.
						databaseManager.updateDeviceInfoByDBID(deviceInfo.DBID, deviceInfo.UID, deviceInfo.NickName, "", "", deviceInfo.View_Account, deviceInfo.View_Password, deviceInfo.EventNotification, deviceInfo.ChannelIndex);

						doOk();

					} else if (code == -1) {
						showAlert(getString(R.string.txt_account_valid));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showAlert(getString(R.string.txt_network_error));
			}
		}

	}

	/**
	 * Dialog work is posted to the handler, so it runs on the handler's thread even when the
	 * caller is a callback thread. The isShowing check stops the same dialog from being shown
	 * twice.
	 */
	public void openLoading() {

		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {

					try {
						if (loadingDialog != null) {
							if (!loadingDialog.isShowing()) {
								loadingDialog.setMessage(getString(R.string.txt_wait));
								loadingDialog.show();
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
	 * It dismisses only a dialog that is showing, so an extra call does nothing.
	 */
	public void closeLoading() {

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (loadingDialog != null) {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();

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
