/*
 * Shows a connected camera's model, storage sizes, version string and an address taken from a
 * single device-info request. onCreate finds the camera by UID in MainActivity.CameraList,
 * registers as its listener and sends the request from loadDeviceInfo. receiveIOCtrlData decodes
 * the fixed-layout reply on the camera's thread and posts the text to the views on the UI thread.
 * The listener is removed in onDestroy.
 */
package com.tutk.P2PCam264.DELUX.devicelist;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.wwm.nightowlx.R;

import java.text.DecimalFormat;

public class DeviceInfoActivity extends BaseActivity implements IRegisterIOTCListener {
	private MyCamera camera;
	private TextView deviceModelText;
	private TextView storageTotalText;
	private TextView storageFreeText;
	private TextView firmwareVersionText;
	private TextView macNameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_info);

		ImageView iv = (ImageView) findViewById(R.id.iv_device_info_close);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		Bundle bundle = this.getIntent().getExtras();
		String uid = null;
		if (bundle != null) {
			uid = bundle.getString("uid");

			// If no camera in the list matches, camera stays null, no request is sent, and the
			// fields keep showing the "retrieving" text.
			for (MyCamera m : MainActivity.CameraList) {
				if (uid.equalsIgnoreCase(m.getUID())) {
					camera = m;
					camera.registerIOTCListener(this);
					break;
				}

			}

		}

		deviceModelText = (TextView) this.findViewById(R.id.txtDeviceModel);
		storageTotalText = (TextView) this.findViewById(R.id.txtStorageTotalSize);
		storageFreeText = (TextView) this.findViewById(R.id.txtStorageFreeSize);
		firmwareVersionText = (TextView) this.findViewById(R.id.txtDeviceVersion);
		macNameText = (TextView) this.findViewById(R.id.txtMacName);
		loadDeviceInfo();
	}

	/**
	 * Each field shows the "retrieving" text until the response replaces it.
	 */
	private void loadDeviceInfo() {
		deviceModelText.setText(getText(R.string.tips_wifi_retrieving));
		storageTotalText.setText(getText(R.string.tips_wifi_retrieving));
		storageFreeText.setText(getText(R.string.tips_wifi_retrieving));
		firmwareVersionText.setText(getText(R.string.tips_wifi_retrieving));
		macNameText.setText(getText(R.string.tips_wifi_retrieving));
		if (camera != null) {
			camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		}
	}

	@Override
	protected void onDestroy() {
		if (camera != null) {
			camera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, int frameSize, int timestamp, boolean isSupportPlayBack) {

	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isComplete, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
		switch (avIOCtrlMsgType) {
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP: {
			// model[32], version[32], then little-endian ints from offset 64
			byte b[] = new byte[32];
			System.arraycopy(data, 0, b, 0, 32);
			final String deviceModel = toNullTerminatedString(b);
			byte c[] = new byte[32];
			// Shorter responses are dropped, because the last int read, at offset 76, ends at byte
			// 80 and the reply is expected to be at least 88 bytes.
			if (data.length < 88) {
				return;
			}
			System.arraycopy(data, 32, c, 0, 32);
			final String deviceVersion = toNullTerminatedString(c);
			final int id = Packet.byteArrayToInt_Little(data, 64);
			final int total = Packet.byteArrayToInt_Little(data, 72);
			final int free = Packet.byteArrayToInt_Little(data, 76);
			// The int at offset 64 is turned into a dotted address, which is then shown in
			// firmwareVersionText; the version string goes to macNameText.
			final String  ip=intToIpAddress(id);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					deviceModelText.setText(deviceModel);
					String  tot=Formatter.formatFileSize(DeviceInfoActivity.this, free);
					DecimalFormat format =new DecimalFormat("0.00");
					
					// Each size is divided by 1024 and formatted to two decimals. For example,
					// free = 30720 gives "30.00GB" and total = 1536 gives "1.50GB".
					float freeGb = free/1024.0f;
					tot=format.format(freeGb);
					
					storageFreeText.setText(tot+"GB");
					float totf=total/1024.0f;
					 tot=format.format(totf);
					storageTotalText.setText(tot+"GB");
					firmwareVersionText.setText(ip);
					macNameText.setText(deviceVersion);
				}
			});
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void retStartChannel(Camera camera, int avChannel, int result) {

	}

	@Override
	public void retStartListen(Camera camera, int result, Boolean isStart) {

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
	 * Reads bytes up to the first zero, and each byte becomes one char. For example,
	 * {'A','B',0,'C'} gives "AB"; with no zero the whole array is used.
	 */
	private static String toNullTerminatedString(byte[] bytes) {
		StringBuilder buffer = new StringBuilder();
		for (byte c : bytes) {
			if (c != 0) {
				buffer.append((char) c);
			} else {
				break;
			}
		}

		return buffer.toString();
	}

	private String intToIpAddress(int ipaddress) {
		byte[] b = new byte[4];
		b[3] = (byte) (ipaddress);
		b[2] = (byte) (ipaddress >>> 8);
		b[1] = (byte) (ipaddress >>> 16);
		b[0] = (byte) (ipaddress >>> 24);
		StringBuffer buffer = new StringBuffer();
		buffer.append(0xff & b[0]).append('.');
		buffer.append(0xff & b[1]).append('.');
		buffer.append(0xff & b[2]).append('.');
		buffer.append(0xff & b[3]);
		return buffer.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}
