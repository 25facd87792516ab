/*
 * Lets the user pick one of four recording modes for the camera named by the uid extra and sends
 * the choice to the device. onCreate finds the matching MyCamera and DeviceInfo in MainActivity's
 * shared lists, and initViews marks the mode passed in. Each option row updates recordMode and the
 * marks. doOk then sends the mode to the camera if one matched and returns it to the caller as
 * recordType. The camera listener is registered from onPostResume to onPause, and its callbacks
 * forward data to handler.
 */
package com.tutk.P2PCam264.DELUX.recording;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedProgressDialog;
import com.wwm.nightowlx.R;

public class RecordingModeActivity extends BaseActivity implements
		View.OnClickListener, IRegisterIOTCListener {
	private String uid;
	/**
	 * Both the selected mode and an index into optionButtonIds, so it must stay within 0 to 3; the
	 * mode extra is used as given.
	 */
	private int recordMode;

	private RelativeLayout closeOption;
	private RelativeLayout fulltimeOption;
	private RelativeLayout eventOption;
	private RelativeLayout scheduleOption;

	private CustomedProgressDialog progressDialog;

	private final int requestSchedule = 10;
	private final int fullTimeCode = 11;
	private final int eventCode = 12;

	private ImageButton[] optionButtons = new ImageButton[4];

	/**
	 * optionButtons[i] is looked up from this array, so both share one order, close, fulltime,
	 * event, schedule, matching recordMode values 0 to 3 set in onClick.
	 */
	private int[] optionButtonIds = { R.id.btn_close, R.id.btn_fulltime,
			R.id.btn_event_recording, R.id.btn_time_schedule };

	private MyCamera camera = null;
	private DeviceInfo deviceInfo = null;

	private int initialMode = 0;
	private int initialOption = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recording_mode);
		Bundle extras = this.getIntent().getExtras();
		uid = extras.getString("uid");
		recordMode = extras.getInt("mode");
		// Matching ignores case. If nothing matches, camera stays null and doOk returns the result
		// without contacting the device.
		for (MyCamera c : MainActivity.CameraList) {
			if (uid.equalsIgnoreCase(c.getUID())) {
				camera = c;
				break;
			}
		}
		for (DeviceInfo device : MainActivity.DeviceList) {
			if (uid.equalsIgnoreCase(device.UID)) {
				deviceInfo = device;
				break;
			}
		}
		initViews();
	}

	/**
	 * Bound to the looper of the thread that builds the activity, where posted runnables and
	 * forwarded callback messages run; every message type falls to the default branch.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			msg.getData().getByteArray("data");
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	private void initViews() {
		progressDialog = new CustomedProgressDialog(this);

		((ImageView) findViewById(R.id.iv_device_record_close))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_device_record_done))
				.setOnClickListener(this);

		closeOption = (RelativeLayout) findViewById(R.id.rl_close);
		fulltimeOption = (RelativeLayout) findViewById(R.id.rl_fulltime);
		eventOption = (RelativeLayout) findViewById(R.id.rl_event_recording);
		scheduleOption = (RelativeLayout) findViewById(R.id.rl_time_schedule);
		closeOption.setOnClickListener(this);
		fulltimeOption.setOnClickListener(this);
		eventOption.setOnClickListener(this);
		scheduleOption.setOnClickListener(this);
		scheduleOption.requestFocus();

		for (int i = 0; i < 4; i++) {
			optionButtons[i] = (ImageButton) findViewById(optionButtonIds[i]);
			// All indicators start hidden, and selectOption then makes all four visible, marking
			// only the chosen one.
			optionButtons[i].setVisibility(View.GONE);
		}

		// The incoming mode picks the first mark by index.
		selectOption(optionButtonIds[recordMode]);

		// When a mode other than 0 comes in, the close row is hidden and only the other three rows
		// remain.
		if (recordMode != 0)
			closeOption.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Registering here and removing in onPause pairs each registration with one removal across
	 * pause and resume cycles.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_device_record_close:
			finish();

			break;
		case R.id.iv_device_record_done:
			doOk();
			break;
		case R.id.rl_close:
			recordMode = 0;
			selectOption(R.id.btn_close);
			break;
		case R.id.rl_fulltime:
			recordMode = 1;
			selectOption(R.id.btn_fulltime);
			break;
		case R.id.rl_event_recording:
			recordMode = 2;
			selectOption(R.id.btn_event_recording);
			break;
		// Choosing the schedule row also opens the channel schedule screen; dev_uid is left out
		// when no DeviceInfo matched. onActivityResult does nothing with that screen's result, and
		// recordMode stays 3.
		case R.id.rl_time_schedule:
			recordMode = 3;
			selectOption(R.id.btn_time_schedule);
			Bundle bundle = new Bundle();
            if (deviceInfo != null) {
                bundle.putString("dev_uid", deviceInfo.UID);
            }
			Intent intent = new Intent(RecordingModeActivity.this,ScheduleSettingChannelActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, requestSchedule);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		}
	}

	private void selectOption(int id) {
		for (ImageButton b : optionButtons) {
			if (b.getId() == id) {
				b.setVisibility(View.VISIBLE);
				b.setImageResource(R.drawable.btn_select_h);
			} else {
				b.setVisibility(View.VISIBLE);
				b.setImageResource(R.drawable.btn_select_n);
			}
		}
	}

	/**
	 * Sends the set-record request on channel 0 with the selected mode and does not wait for a
	 * reply. It then finishes with RESULT_OK and recordType whether or not a camera was found.
	 */
	public void doOk() {
		if (camera != null) {
			camera.sendIOCtrl(0,
					784,
					AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(0, recordMode));

		}
		Bundle bundle = new Bundle();
		bundle.putInt("recordType", recordMode);
		Intent retData = new Intent();
		retData.putExtras(bundle);
		this.setResult(RESULT_OK, retData);
		finish();
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel,
			int frameSize, int timestamp, boolean isIFrame) {

	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera,
			int sessionChannel, byte[] img, int len, int size,
			byte[] pFrameInfo, boolean isIframe, int codecId) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {

	}

	/**
	 * This and the next two callbacks pack the camera's UUID and their data into a Message and
	 * hand it to handler, keyed by result code or message type.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());

		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {

		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", sessionChannel);
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", sessionChannel);
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void retStartChannel(Camera camera, int sessionChannel, int result) {

	}

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean running) {

	}

	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void debugChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {

	}

	@Override
	public void debugIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, int len, byte[] data) {

	}

	/**
	 * Posting to handler lets callers on any thread use this; the isShowing check makes a repeated
	 * call do nothing, and exceptions from show are caught and printed.
	 */
	public void openLoading() {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog.setMessage(getString(R.string.txt_wait));
						progressDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Mirrors openLoading: dismisses on the handler's thread only if the dialog is showing, so a
	 * call with no dialog open does nothing.
	 */
	public void closeLoading() {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
