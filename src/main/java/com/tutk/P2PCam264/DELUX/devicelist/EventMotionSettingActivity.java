/*
 * Shows and changes the motion-detection sensitivity of a camera that is already in the app's
 * lists. onCreate finds the MyCamera and DeviceInfo whose UID matches the "uid" extra in
 * MainActivity's static lists, and maps the "sens" extra onto one of three labels. The selection
 * dialog changes only that index. Done turns the index back into a value, sends it to the camera
 * on the device's channel and returns it as "sens". Camera callbacks are forwarded as messages to
 * handler, whose switch drops every message.
 */
package com.tutk.P2PCam264.DELUX.devicelist;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedProgressDialog;
import com.wwm.nightowlx.R;

public class EventMotionSettingActivity extends BaseActivity implements View.OnClickListener ,IRegisterIOTCListener {

	/**
	 * Index into sensitivityLabels. At done, 0, 1 and 2 become the values 100, 50 and 25.
	 */
	private int sensitivityIndex = 0;
	private boolean sessionReady = false;
	/**
	 * Starts as the "sens" extra and is overwritten with 100, 50 or 25 when done is tapped.
	 */
	private int sensitivity = 0;

    private TextView sensitivityText;
	private LinearLayout motionLayout;
	private SharedPreferences prefs;
	public CustomedProgressDialog loading = null;
	private MyCamera camera;
	private DeviceInfo deviceInfo;
	/**
	 * Loaded from R.array.motion_detection_ignore and indexed by sensitivityIndex, so it needs at
	 * least three entries.
	 */
	private String[] sensitivityLabels = null;

	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_motion_setting);

        ((ImageView)findViewById(R.id.iv_device_motion_close)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.iv_device_motion_done)).setOnClickListener(this);

        motionLayout = (LinearLayout)findViewById(R.id.layout_device_motion);
        motionLayout.setOnClickListener(this);
        sensitivityText = (TextView)findViewById(R.id.btn_sensitivity);
        loading = new CustomedProgressDialog( this );
        sensitivityLabels = this.getResources().getStringArray(R.array.motion_detection_ignore);
		
		String uid = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			uid = extras.getString("uid");
			// getInt gives 0 when there is no "sens" extra, and 0 maps to index 2.
			sensitivity = extras.getInt("sens");
		}
        // The UID comparison ignores case and the first match wins. If no camera matches, camera
        // stays null and done returns the value without sending anything.
        for (MyCamera c : MainActivity.CameraList) {
            if (uid.equalsIgnoreCase(c.getUID())) {
                camera = c;
                // The listener is registered here and removed again in onDestroy.
                camera.registerIOTCListener(this);
                break;
            }
        }
        for (DeviceInfo dev : MainActivity.DeviceList){
            if (uid.equalsIgnoreCase(dev.UID)) {
                deviceInfo = dev;
                break;
            }
        }

		prefs = getSharedPreferences("EventMotionSettingActivity", MODE_PRIVATE);
		// Map the stored sensitivity value onto the index of its label
		if(sensitivity <= 25)
			sensitivityIndex = 2;
		else if(sensitivity < 100 && sensitivity > 25)
			sensitivityIndex = 1;
		else if(sensitivity == 100)
			sensitivityIndex = 0;
        // For example, a stored 40 gives index 1 and is sent back as 50 on done. A value above 100
        // keeps the initial index 0.
        sensitivityText.setText(sensitivityLabels[sensitivityIndex]);
	}


	@Override protected void onDestroy() {
		super.onDestroy();
		// Removing the listener stops the shared camera from calling back into this finished
		// activity.
		if (camera != null) {
			camera.unregisterIOTCListener(this);
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_device_motion_close:
            setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.iv_device_motion_done:
			// Only three values can be sent. For example, index 1 sends 50, whatever value came
			// in.
			if(sensitivityIndex == 0) {
                sensitivity = 100;
            } else if(sensitivityIndex == 1) {
                sensitivity = 50;
            } else if(sensitivityIndex == 2) {
                sensitivity = 25;
            }
			// Only the send depends on camera; the result bundle is always returned. The channel
			// comes from the matched DeviceInfo.
			if(camera != null)
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOTION_DETECT_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(deviceInfo.ChannelIndex, sensitivity));

            Intent result = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("sens", sensitivity);
            result.putExtras(bundle);
            setResult(RESULT_OK, result);
            finish();
			break;

		case R.id.layout_device_motion:
			showSensitivityDialog();
			break;

		default:
			break;
		}
	}

    /**
     * The current index is checked before the change listener is attached, so the initial check
     * does not fire the listener. Choosing a button sets the index, closes the dialog and updates
     * the label. Cancel keeps the old index, and nothing reaches the camera until done.
     */
    private void showSensitivityDialog() {
        final AlertDialog setDialog = new AlertDialog.Builder( new ContextThemeWrapper(this, R.style.HoloAlertDialog)).create();
        final View dialogView = setDialog.getLayoutInflater().inflate(R.layout.view_dlg_device_motion, null);
        final RadioGroup dlgRG = ((RadioGroup) dialogView.findViewById(R.id.rg_dlg));
        final RadioButton dlgRB1 = ((RadioButton) dialogView.findViewById(R.id.rb_dlg_1));
        final RadioButton dlgRB2 = ((RadioButton) dialogView.findViewById(R.id.rb_dlg_2));
        final RadioButton dlgRB3 = ((RadioButton) dialogView.findViewById(R.id.rb_dlg_3));
        final TextView dlgTVCancel = ((TextView) dialogView.findViewById(R.id.tv_dlg_cancel));
                if      (sensitivityIndex == 0) {dlgRB1.setChecked(true);}
                else if  (sensitivityIndex == 1) {dlgRB2.setChecked(true);}
                else if  (sensitivityIndex == 2) {dlgRB3.setChecked(true);}


        dlgRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.rb_dlg_1: sensitivityIndex = 0; setDialog.dismiss(); break;
                        case R.id.rb_dlg_2: sensitivityIndex = 1; setDialog.dismiss(); break;
                        case R.id.rb_dlg_3: sensitivityIndex = 2; setDialog.dismiss(); break;
                    }
                    sensitivityText.setText(sensitivityLabels[sensitivityIndex]);
                }
            });
        dlgTVCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                    setDialog.dismiss();
            }
        });

        setDialog.setView(dialogView);
        // A touch outside the dialog does not close it; a choice or cancel closes it.
        setDialog.setCanceledOnTouchOutside(false);
        setDialog.show();
	}

    @Override public void receiveFrameData(Camera camera, int avChannel, int avDataRate, int avDataRateInfo, boolean isChannelConnected) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIFrame, int codecId) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

	/**
	 * Forwards the session result code as the message's what value, with the camera's UUID under
	 * "requestDevice". The handler then receives it on the main thread.
	 */
	@Override public void receiveSessionInfo(Camera c, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) c).getUUID());

        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
	}

    @Override
    public void debugSessionInfo(Camera camera, int errorCode) {

    }

	/**
	 * Same as the session forward, with the channel added under "sessionChannel".
	 */
	@Override public void receiveChannelInfo(Camera c, int avChannel, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) c).getUUID());
        bundle.putInt("sessionChannel", avChannel);

        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
	}

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

	/**
	 * Uses the IO control message type as what and puts the raw payload under "data".
	 */
	@Override public void receiveIOCtrlData(Camera c, int avChannel, int avIOCtrlMsgType, byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) c).getUUID());
        bundle.putInt("sessionChannel", avChannel);
        bundle.putByteArray("data",data);

        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        handler.sendMessage(msg);
	}

    @Override
    public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int dataSize, byte[] data) {

    }

    /**
     * Created when the activity is constructed on the main thread. It reads the message data, but
     * its switch has only a default that returns, so each forwarded callback ends here. Runnables
     * posted by openLoading and closeLoading run on it without passing through handleMessage.
     */
    public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

	        super.handleMessage(msg);
	        Bundle bundle = msg.getData();
	        byte[] byteContent = bundle.getByteArray("data");

            switch (msg.what) {
                default:
                    return;
            }
		}
	};

    @Override public void retStartChannel(Camera camera, int avChannel, int result) {
    }

    @Override
    public void retStartListen(Camera camera, int avChannel, Boolean isStart) {
    }


	/**
	 * Posts a show of the wait dialog. The dialog is shown only if it is not already showing, and
	 * any exception is printed and ignored.
	 */
	public void openLoading() {
		if (handler != null) {
			handler.post(new Runnable() {

				@Override public void run() {
                    try {
                            if( loading != null && !loading.isShowing() ) {
                                loading.setMessage(getString(R.string.txt_wait));
                                loading.setCanceledOnTouchOutside(false);
                                loading.show();
                            }
                    }
                    catch ( Exception e ) { e.printStackTrace(); }

                }
            });
		}
	}

	/**
	 * Posts a dismiss that acts only while the dialog is showing, and any exception is printed and
	 * ignored.
	 */
	public void closeLoading() {
		if (handler != null) {
			handler.post(new Runnable() {

				@Override public void run() {
                    try {
                        if ((loading != null) && loading.isShowing()) {
                            loading.dismiss();
                        }
                    }
                    catch ( Exception e ) { e.printStackTrace(); }

                }
            });
		}
	}
}
