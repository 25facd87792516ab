/*
 * Fetches one camera channel's recording schedule, lets the user edit it, and writes it back.
 * onCreate finds the camera by UID, registers as its listener and sends a GET scheduler request.
 * The reply comes in through receiveIOCtrlData and is posted to messageHandler. There byteToBit
 * unpacks it into the two shared 168-element arrays, one 0/1 value per element, and the fragment
 * is refreshed. Saving reverses this: getBitString and bitToByte pack each eight elements into one
 * byte of a 28-byte block per mode, a SET request is sent, and its reply sets RESULT_OK and closes
 * the screen. A loading dialog covers both requests.
 */
package com.tutk.P2PCam264.DELUX.recording;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.customized.command.CustomCommand;
import com.tutk.dialog.CustomedAlertDialog;
import com.tutk.dialog.CustomedProgressDialog;
import com.wwm.nightowlx.R;

public class ScheduleActivity extends BaseActivity implements View.OnClickListener, IRegisterIOTCListener{

	/**
	 * Camera whose UID matches the devUID extra; it stays null when none matches, and then neither
	 * the GET nor the SET request is sent.
	 */
	private MyCamera camera;
	private String devUid;
	private DeviceInfo deviceInfo;
	/**
	 * Channel number from the extras; it goes into both the GET and the SET request payloads.
	 */
	private int channel;

	/**
	 * Static so that ScheduleFragment can read and edit the same arrays. They are allocated in
	 * onCreate and set to null in onDestroy, so they are only valid while this screen is alive.
	 * A screen opened again before the old one is destroyed keeps its own: the old one only clears
	 * the arrays it allocated.
	 */
	public static byte[] valueNormal = null;
	public static byte[] valueMotion = null;
	/**
	 * Backing storage for the shared arrays: 168 elements, each holding 0 or 1, filled eight at a
	 * time from the 21 schedule bytes of one mode (21 × 8 = 168).
	 */
	private final byte[] ownNormal = new byte[168];
	private final byte[] ownMotion = new byte[168];

	/**
	 * Set on every tap of the edit button; saveSchedule only builds and sends a request when it is
	 * true.
	 */
	private boolean aEdit = false;
	/**
	 * Mode the clear button acts on; the clear handler zeroes valueNormal only when this is
	 * NormalMode.
	 */
	private RecordMode recordMode = RecordMode.NormalMode;

	/**
	 * True while edit mode is on: the first edit tap sets it and shows the clear bar, and the next
	 * tap clears it and asks how to save. It is static and reset in onDestroy, so a later screen
	 * starts out of edit mode.
	 */
	public static boolean mBoolEdit = false;
	
	private FragmentManager fragmentManager;
	private ScheduleFragment scheduleFragment;

	private ImageView editButton;
	private Button clearButton;
	private TextView titleText;
	private RelativeLayout clearLayout;
	public CustomedProgressDialog loading = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The arrays are published before the fragment below is created, so it finds allocated
		// storage.
		valueNormal = ownNormal;
		valueMotion = ownMotion;

		setContentView(R.layout.activity_schedule);
		ImageView cancelButton = (ImageView) findViewById(R.id.iv_device_schedule_close);
		
		cancelButton.setOnClickListener(this);
		editButton = (ImageView) findViewById(R.id.iv_device_schedule_edit);
		editButton.setOnClickListener(this);
		editButton.setBackgroundResource(R.drawable.bg_btn_nav_edit);
		
		titleText = (TextView) findViewById(R.id.bar_text);

		loading = new CustomedProgressDialog(this);
		clearLayout = (RelativeLayout) findViewById(R.id.layout_clear);
		clearLayout.setVisibility(View.GONE);
		
		clearButton = (Button) findViewById(R.id.btn_clear);
		clearButton.setOnClickListener(this);

		// Without extras devUid stays null; equalsIgnoreCase(null) returns false, so neither
		// lookup below matches.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			devUid = extras.getString("devUID", "");
			channel = extras.getInt("channel");
			titleText.setText(extras.getString("channel_name"));
		}

		// The first case-insensitive UID match wins; the listener registered here is removed in
		// onDestroy.
		for (MyCamera cam : MainActivity.CameraList) {
			if (cam.getUID().equalsIgnoreCase(devUid)) {
				camera = cam;
				camera.registerIOTCListener(this);
				break;
			}
		}

		for (DeviceInfo device : MainActivity.DeviceList) {
			if (device.UID.equalsIgnoreCase(devUid)) {
				deviceInfo = device;
				break;
			}
		}

		// The spinner stays up until messageHandler receives a scheduler response and calls
		// closeLoading.
		openLoading();
		if (camera != null) {
			// 获取录像计划
			camera.sendIOCtrl(
					0, 
					CustomCommand.IOTYPE_USER_IPCAM_GET_VSAAS_SCHEDULER_REQ, 
					CustomCommand.SMsgAVIoctrlGetVSaaSSchedulerReq.parseContent(channel));
		}
		
		scheduleFragment = new ScheduleFragment(this, RecordMode.NormalMode);
		fragmentManager = getFragmentManager();
		// Replace: a fragment restored after the screen was recreated gives way to the new one.
		fragmentManager.beginTransaction().replace(R.id.layout_container, scheduleFragment).commit();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_device_schedule_close:
			finish();
			break;
		case R.id.iv_device_schedule_edit:
			aEdit = true;
			// Second tap: leave edit mode and ask, through a yes/no dialog, how to fill the motion
			// array before saving.
			if(mBoolEdit){
				CustomedAlertDialog dialog = new CustomedAlertDialog(
						this, 
						getString(R.string.tips_save_event_recording_confirm_title), 
						getString(R.string.tips_save_event_recording_confirm_content), 
						getString(R.string.no), 
						getString(R.string.yes));
				dialog.show();
				dialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
					
					@Override
					public void okClick(DialogInterface dlg) {
						dlg.dismiss();
						// Yes: the motion array becomes the complement of the normal one, so
						// normal [1,0,0] gives motion [0,1,1].
						for (int i = 0; i < 168; i++) {
							if (ScheduleActivity.valueNormal[i] != 1) {
								ScheduleActivity.valueMotion[i] = 1;
							} else {
								ScheduleActivity.valueMotion[i] = 0;
							}
						}
						// 设置录像计划
						saveSchedule();
					}
				
					@Override
					public void cancelClick(DialogInterface dlg) {
						dlg.dismiss();
						// No: motion recording is cleared entirely, so only the normal schedule is
						// kept.
						for (int i = 0; i < 168; i++) {
							ScheduleActivity.valueMotion[i] = 0;
						}
						// 设置录像计划
						saveSchedule();
					}
				});
				// These lines run right after the dialog is shown, not after the user answers.
				// Nothing in this class enables the edit button again, and the screen finishes
				// when the SET reply arrives.
				mBoolEdit = false;
				editButton.setBackgroundResource(R.drawable.bg_btn_nav_edit);
				editButton.setEnabled(false);
				Animation hide = AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide);
				clearLayout.startAnimation(hide);
				clearLayout.setVisibility(View.GONE);
			}else{
				// First tap: enter edit mode, switch to the check-mark drawable and slide the
				// clear bar in.
				mBoolEdit = true;
				editButton.setBackgroundResource(R.drawable.bg_btn_nav_check);
				Animation show = AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show);
				clearLayout.startAnimation(show);
				clearLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_clear:
			// Confirming zeroes all 168 normal elements and redraws the fragment; nothing is sent
			// to the camera until a save.
			CustomedAlertDialog dialog = new CustomedAlertDialog(
					this, 
					getString(R.string.tips_clear_all_confirm), 
					getString(R.string.txt_device_schedule_tips_3), 
					getString(R.string.no), 
					getString(R.string.yes));
			dialog.show();
			dialog.setOnDialogButtonClickListener(new CustomedAlertDialog.OnDialogButtonClickLister() {
				
				@Override
				public void okClick(DialogInterface dlg) {
					dlg.dismiss();
					if(recordMode == RecordMode.NormalMode){
						for (int i = 0; i < 168; i++) {
							ScheduleActivity.valueNormal[i] = 0;
						}
						scheduleFragment.refreshView();
					}
				}
			
				@Override
				public void cancelClick(DialogInterface dlg) {
					dlg.dismiss();
				}
			});
			
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the 8-character binary string for byte position 0..20 of the chosen mode. It takes
	 * the most significant character from element position*8+7 and works down to position*8,
	 * masking each element to its low bit. Example: position 1 with elements 8 and 10 set gives
	 * "00000101", which bitToByte turns into 5, the inverse of byteToBit.
	 */
	private String getBitString(int position, RecordMode type) {
	    String s = "";
	    if (type == RecordMode.NormalMode) {
    	    s += valueNormal[position * 8 + 7] & 0x01;
    	    s += valueNormal[position * 8 + 6] & 0x01;
    	    s += valueNormal[position * 8 + 5] & 0x01;
    	    s += valueNormal[position * 8 + 4] & 0x01;
    	    s += valueNormal[position * 8 + 3] & 0x01;
    	    s += valueNormal[position * 8 + 2] & 0x01;
    	    s += valueNormal[position * 8 + 1] & 0x01;
    	    s += valueNormal[position * 8 + 0] & 0x01;
    	    Log.i("IOTC", "AAA " + position + "   str="+s);
        } else {
            s += valueMotion[position * 8 + 7] & 0x01;
            s += valueMotion[position * 8 + 6] & 0x01;
            s += valueMotion[position * 8 + 5] & 0x01;
            s += valueMotion[position * 8 + 4] & 0x01;
            s += valueMotion[position * 8 + 3] & 0x01;
            s += valueMotion[position * 8 + 2] & 0x01;
            s += valueMotion[position * 8 + 1] & 0x01;
            s += valueMotion[position * 8 + 0] & 0x01;
            Log.i("IOTC", "AAA" + position + "   s="+ s);
        }
		return s;
	}
	
	/**
	 * Packs both 168-element arrays into 28-byte blocks and sends them in one SET request. Group i
	 * goes to index i + i/3. For i=0..17 that is offsets 4,5,6, 8,9,10, … 24,25,26, and for
	 * i=18..20 it is offsets 0,1,2, so bytes 3, 7, … 27 stay zero. This matches the layout the GET
	 * reply is read with.
	 */
	private void saveSchedule(){
		if(aEdit){
	        byte[] normalSchedule = new byte[28];
	        byte[] motionSchedule = new byte[28];
	        int index = -1;
	        // index rises once per pass and once more at each multiple of 3: i=3 gives index 4 and
	        // i=18 gives 24, so index-24 is 0 for the last three groups.
	        for (int i=0;i<21;i++, index++){
	            if (i % 3 == 0) {
	                index++;
	            }
	            if (i < 18){
	                normalSchedule[index + 4] = bitToByte(getBitString(i, RecordMode.NormalMode));
	            }
	            else {
	                normalSchedule[index - 24] = bitToByte(getBitString(i, RecordMode.NormalMode));
	            }
	        }
	        index = -1;
	        for (int i=0;i<21;i++, index++){
	            if (i % 3 == 0) {
	                index++;
	            }
	            if (i < 18) {
	                motionSchedule[index + 4] = bitToByte(getBitString(i, RecordMode.MotionMode));
	            }
	            else {
	                motionSchedule[index - 24] = bitToByte(getBitString(i, RecordMode.MotionMode));
	            }
	        }
	        
	        // The spinner is shown again; the SET reply closes it and finishes the screen.
	        if (camera != null) {
				openLoading();
				camera.sendIOCtrl(
						0, 
						CustomCommand.IOTYPE_USER_IPCAM_SET_VSAAS_SCHEDULER_REQ, 
						CustomCommand.SMsgAVIoctrlSetVSaaSSchedulerReq.parseContent(channel, normalSchedule, motionSchedule));
			}
		}else{
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
        
        // Clearing the shared arrays here means that any later access from the fragment would
        // throw; a schedule reply still queued for this screen is dropped.
        messageHandler.removeCallbacksAndMessages(null);
        if (valueNormal == ownNormal) {
            valueNormal = null;
            valueMotion = null;
        }

        // Stops the camera from delivering callbacks to this screen after it is gone.
        if (camera != null) {
        	camera.unregisterIOTCListener(this);
        }
        
        // Leaves the static flag off for the next screen that opens.
        mBoolEdit = false;
	}
	
	/**
	 * Spreads byte b over eight elements starting at idx, least significant bit first: b = 5
	 * (00000101) sets elements idx and idx+2 to 1 and the other six to 0. Callers pass idx = i*8,
	 * so i = 0..20 fills all 168 elements.
	 */
	public void byteToBit(byte b, int idx, RecordMode type) {
	    if(type == RecordMode.NormalMode){
    		valueNormal[idx]     = (byte)((b >> 0) & 0x01);
    	    valueNormal[idx + 1] = (byte)((b >> 1) & 0x01);
    	    valueNormal[idx + 2] = (byte)((b >> 2) & 0x01);
    	    valueNormal[idx + 3] = (byte)((b >> 3) & 0x01);
    	    valueNormal[idx + 4] = (byte)((b >> 4) & 0x01);
    	    valueNormal[idx + 5] = (byte)((b >> 5) & 0x01);
    	    valueNormal[idx + 6] = (byte)((b >> 6) & 0x01);
    	    valueNormal[idx + 7] = (byte)((b >> 7) & 0x01);
	    }else{
    		valueMotion[idx]     = (byte)((b >> 0) & 0x01);
    	    valueMotion[idx + 1] = (byte)((b >> 1) & 0x01);
    	    valueMotion[idx + 2] = (byte)((b >> 2) & 0x01);
    	    valueMotion[idx + 3] = (byte)((b >> 3) & 0x01);
    	    valueMotion[idx + 4] = (byte)((b >> 4) & 0x01);
    	    valueMotion[idx + 5] = (byte)((b >> 5) & 0x01);
    	    valueMotion[idx + 6] = (byte)((b >> 6) & 0x01);
    	    valueMotion[idx + 7] = (byte)((b >> 7) & 0x01);
	    }
	}

	/**
	 * Parses an 8-character binary string; values 128..255 wrap on the cast, so "11111111" gives
	 * 255 and then -1, which keeps the same bit pattern.
	 */
	public byte bitToByte(String bitString) {
		int res = Integer.parseInt(bitString, 2);
		Log.i("AAA", "res="+res);
		return (byte)res;
	}
	
	/**
	 * Runs on the looper the handler was created with; the camera callbacks in this class post
	 * here rather than touching views or arrays on the caller's thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");

			switch (msg.what) {
			// scheduler response
			case CustomCommand.IOTYPE_USER_IPCAM_GET_VSAAS_SCHEDULER_RESP:
				closeLoading();
				byte result = data[0];

				// Only a 72-byte reply is unpacked; any other length leaves the arrays as they
				// were but still closes the spinner.
				if (data.length == 72) {
					int index = -1;

					// Normal block: groups 0..17 come from data[index+8], offsets 8..30 skipping
					// every fourth byte, and groups 18..20 come from data[index-20], offsets 4..6.
					// This is the SET layout shifted by four leading bytes.
					for (int i = 0; i < 21; i++, index++) {
						if (i % 3 == 0)
							index++;

						if (i < 18) {
							byteToBit(data[index + 8], i * 8, RecordMode.NormalMode);
						} else {
							byteToBit(data[index + 4 - 24], i * 8, RecordMode.NormalMode);
						}
					}

					index = -1;
					// Motion block, 32 bytes further on: groups 0..17 come from offsets 40..62 and
					// groups 18..20 from data[index+12], offsets 36..38.
					for (int i = 0; i < 21; i++, index++) {
						if (i % 3 == 0)
							index++;

						if (i < 18) {
							byteToBit(data[index + 8 + 32], i * 8, RecordMode.MotionMode);
						} else {
							byteToBit(data[index + 8 + 28 - 24], i * 8, RecordMode.MotionMode);
						}
					}
					
					if(scheduleFragment != null){
						scheduleFragment.refreshView();
					}
				}
				break;
			// scheduler saved
			case CustomCommand.IOTYPE_USER_IPCAM_SET_VSAAS_SCHEDULER_RESP:
				// Save confirmed: RESULT_OK makes the channel list show its saved notice.
				closeLoading();
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		// Only callbacks for this screen's camera are posted, with the result code carried as
		// msg.what.
		if (this.camera == camera) {
			Bundle bundle = new Bundle();
			bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
			bundle.putInt("sessionChannel", avChannel);

			Message msg = messageHandler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			messageHandler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, int bufSize, int sensorId, boolean isParamSet) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length,
            int pFrmNo, byte[] pFrmInfoBuf, boolean isIFrame, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int result) {
		// Unlike the other two posting callbacks, this one posts without checking which camera it
		// came from.
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());

		Message msg = messageHandler.obtainMessage();
		msg.what = result;
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
		// The ioctrl type becomes msg.what so that handleMessage can switch on the scheduler
		// response types; the payload travels under the "data" key.
		if (this.camera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);

			Message msg = messageHandler.obtainMessage();
			msg.what = type;
			msg.setData(bundle);
			messageHandler.sendMessage(msg);
		}
	}

	@Override
	public void retStartChannel(Camera camera, int avChannelId, int result) {}

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean support) {}

	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int type, int length, byte[] data) {}

	/**
	 * Shows the spinner only if it is not already showing, so the calls in onCreate and
	 * saveSchedule never stack; any exception is printed and ignored.
	 */
	public void openLoading() {
		try {
			if (loading != null && !loading.isShowing()) {
				loading.setMessage(getString(R.string.txt_wait));
				loading.setCanceledOnTouchOutside(false);
				loading.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the spinner only while it is visible and does nothing otherwise.
	 */
	public void closeLoading() {
		try {
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selects which of the two shared arrays byteToBit and getBitString work on.
	 */
	public enum RecordMode {
		NormalMode,
		MotionMode
	}

}
