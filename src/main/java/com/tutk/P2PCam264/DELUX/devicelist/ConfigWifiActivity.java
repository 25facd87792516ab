/*
 * Sends the phone's current Wi-Fi name and the typed password to a camera through two provisioning
 * channels at once (the DevSDK Wi-Fi config call and ElianNative smart connection), while a
 * background thread searches the LAN for the camera's UID. Results from the SDK callback, the LAN
 * search and a 100-second deadline all reach one main-thread Handler, which decides between
 * success and failure. The first success stops every channel and opens NameDeviceActivity. A
 * failure shows a retry dialog instead. The idle flag blocks leaving the screen while an attempt
 * is running.
 */
package com.tutk.P2PCam264.DELUX.devicelist;

import java.util.List;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.DevSDK;
import com.lib.IOnWifiConfig;
import com.mediatek.elian.ElianNative;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.P2PCam264.receiver.BaseActivity;
import com.tutk.dialog.CustomedChooseDialog;
import com.tutk.dialog.CustomedConfigWifiDialog;
import com.wwm.nightowlx.R;

public class ConfigWifiActivity extends BaseActivity implements View.OnClickListener , IOnWifiConfig{

	private Button rightButton, leftButton;
	private EditText passwordEdit;
	private WifiInfo wifiInfo;
	private ScanResult scanResult;
	private WifiManager wifiManager;
	private DhcpInfo dhcpInfo;
	private CustomedConfigWifiDialog configDialog;
	private ElianNative elianNative;
	/**
	 * False from the start of an attempt until the Handler reports success or failure; back and
	 * the left bar button are ignored meanwhile.
	 */
	private boolean idle = true;
	private boolean uidFound = false;
	private boolean succeeded = false;
	/**
	 * Camera UID from the launching intent, cut to at most 20 characters; the LAN search compares
	 * against it, so when it is null no device can match.
	 */
	private String uid = null;
	private String ssid;
	
	public static final int HANDLE_CODE_SUCCEED = 0;
	public static final int HANDLE_CODE_FAILED = 1;
	public static final int HANDLE_CODE_SHOW_TIME = 2;
	public static final int TIME_OUT = 100;
	
	private LanSearchThread lanSearchThread = null;

	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_CODE_SUCCEED:
				idle = true;
				// SDK callback and LAN search can both report success; the succeeded flag lets
				// only the first one of each attempt open NameDeviceActivity.
				if (!succeeded) {
					succeeded = true;
					if (lanSearchThread != null)
						lanSearchThread.stopSearch();

					Log.i("Zed", "HANDLE_CODE_SUCCEED   pConfig=" + msg.obj);
					if (configDialog != null)
						configDialog.dismiss();
					openNameDeviceActivity();
				}
				break;
			case HANDLE_CODE_FAILED:
				idle = true;
				// Clears the pending 100-second deadline so that an early SDK failure does not
				// later show a second failure dialog.
				removeMessages(HANDLE_CODE_FAILED);
				Log.i("Zed", "HANDLE_CODE_FAILED");
				if (configDialog != null)
					configDialog.dismiss();
				if (lanSearchThread != null)
					lanSearchThread.stopSearch();

				final CustomedChooseDialog dialog = new CustomedChooseDialog(ConfigWifiActivity.this, null, getResources().getString(R.string.txt_add_ipc_fail),
						getResources().getString(R.string.cancel), getResources().getString(R.string.txt_add_try_again));
				
				dialog.setOnDialogButtonClickListener(new CustomedChooseDialog.OnDialogButtonClickLister() {
					
					@Override
					public void okClick(DialogInterface di) {
						dialog.dismiss();
					}
					
					@Override
					public void cancelClick(DialogInterface di) {
						dialog.dismiss();
						passwordEdit.setText("");
					}
				});
				dialog.show();
				DevSDK.StopWifiConfig();
				if (elianNative != null)
					elianNative.StopSmartConnection();
				break;
			case HANDLE_CODE_SHOW_TIME:
				// msg.obj must be a decimal String; for example "50" becomes 100*50/TIME_OUT = 50,
				// shown as 50%.
				int timeout=Integer.valueOf((String) msg.obj);
				if(configDialog!=null && configDialog.isShowing())
					configDialog.setTextBelow(getResources().getString(R.string.txtLoadEventList)+100*timeout/TIME_OUT+"%");
				break;
			}

		}
	};
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {  
	  super.onCreate(savedInstanceState);  
	  setContentView(R.layout.activity_config_wifi); 
	  initViews();
	  loadWifiInfo();
	}

	private void initViews(){
		rightButton = (Button) findViewById(R.id.bar_right_btn);
		rightButton.setOnClickListener(this);
		
		leftButton = (Button) findViewById(R.id.bar_left_btn);
		leftButton.setOnClickListener(this);
		
		passwordEdit = (EditText) findViewById(R.id.edtWifiPWD);
		
		configDialog = new CustomedConfigWifiDialog(this);
		configDialog.setCanceledOnTouchOutside(false);
	}
	
	private void loadWifiInfo(){

		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

		wifiInfo = wifiManager.getConnectionInfo();
		dhcpInfo=wifiManager.getDhcpInfo();
			
		// The SSID is passed through DevSDK.initSSID before it is displayed, matched against scan
		// results and sent to the camera.
		ssid = DevSDK.initSSID(wifiInfo.getSSID());
		TextView ssidTxt = (TextView) findViewById(R.id.tvSSID);
		ssidTxt.setText(ssid);
		GetEncOfSSID(ssid);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// "SCAN_RESULT" takes priority; "uid" is used only when that key is absent.
			uid = bundle.getString("SCAN_RESULT", bundle.getString("uid"));

			if (uid != null && uid.length() > 20) {
				uid = uid.substring(0, 20);

			}
			Log.i("Zed", "ConfigWifiActivity: uid=" + uid);
		}
	}
	
	/**
	 * Keeps the first scan result whose SSID matches exactly; if none match, scanResult keeps its
	 * previous value (null on first load), and startConfig then sends nothing.
	 */
	public void GetEncOfSSID(String SSID) {
		List<ScanResult> scanRetList = wifiManager.getScanResults();
		for (ScanResult result : scanRetList) {
			if (result.SSID.equals(SSID)) {
				Log.i("Zed", "wifiResult success");
				scanResult = result;
				break;
			}
		}
	}

	/**
	 * Loads the native library and creates a fresh ElianNative on every attempt, replacing the
	 * previous instance.
	 */
	private void initElian(){
		ElianNative.LoadLib();
		elianNative = new ElianNative();
		elianNative.InitSmartConnection(null, 1, 1);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_right_btn:
			Log.i("Zed", "快速配置");
			idle = false;
			succeeded = false;
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
			startConfig();
			configDialog.show();
			lanSearchThread = new LanSearchThread();
			lanSearchThread.start();

			// Overall deadline of 100 seconds. It is cancelled when the attempt fails or in
			// openNameDeviceActivity, so a run that never succeeds always ends in the failure dialog.
			messageHandler.sendEmptyMessageDelayed(HANDLE_CODE_FAILED, 100 * 1000);
			break;
		case R.id.bar_left_btn:
			if (idle) {
				// Stops both provisioning channels before leaving; the LAN search thread is
				// stopped later in onDestroy.
				DevSDK.StopWifiConfig();
				if (elianNative != null)
					elianNative.StopSmartConnection();

				finish();
			}
			break;
		}
	}


	@Override
	public void onBackPressed() {
		// While an attempt runs, back presses are swallowed entirely.
		if(idle){
			super.onBackPressed();
			DevSDK.StopWifiConfig();
			if (elianNative != null)
				elianNative.StopSmartConnection();
		}
	}

	private void startConfig(){
		// network security type
		int encrypType;
		String passwd = passwordEdit.getText().toString();

		String netmask = Formatter.formatIpAddress(dhcpInfo.netmask);
		if ((dhcpInfo.netmask == 0) || netmask.equals("0.0.0.0"))
			netmask = "255.255.0.0";
		
		// Without a scan result the security type cannot be derived, so neither channel starts.
		// The dialog, LAN search and deadline still run, so the attempt ends either by LAN search
		// success or by the timeout failure.
		if(scanResult==null){
			Log.i("Zed", "wifiResult null");
		}
		else {
			Log.i("Zed", "StartWifiConfig");
			// get the network security type
			encrypType = DevSDK.getEncrypType(scanResult.capabilities);
			String wifiName = ssid;
			// The Wi-Fi MAC address is passed in two argument positions; gateway, DNS and the
			// phone's own IP are formatted as dotted strings from DhcpInfo.
			DevSDK.StartWifiConfig(this,wifiName, passwd, wifiInfo.getMacAddress(), Formatter.formatIpAddress(dhcpInfo.gateway), netmask,
					Formatter.formatIpAddress(dhcpInfo.dns1), Formatter.formatIpAddress(dhcpInfo.dns2), encrypType,
					Formatter.formatIpAddress(dhcpInfo.ipAddress), wifiInfo.getMacAddress());
			initElian();
			elianNative.StartSmartConnection(wifiName, passwd, "");
		}
		
	}

	@Override
	public void onFunOnWifiConfigResult(int nResult, String pConfig) {
		Log.i("Zed", "nResult: " + nResult + "; pConfig: " + pConfig);
		if (nResult == 1) {
			Message msg = messageHandler.obtainMessage();
			msg.what = ConfigWifiActivity.HANDLE_CODE_SUCCEED;
			msg.obj = pConfig;
			messageHandler.sendMessage(msg);
		}else {
			Message msg = messageHandler.obtainMessage();
			msg.what = ConfigWifiActivity.HANDLE_CODE_FAILED;
			messageHandler.sendMessage(msg);
		}
	}
	
	private void openNameDeviceActivity() {
		DevSDK.StopWifiConfig();
		if (elianNative != null)
			elianNative.StopSmartConnection();
		if (lanSearchThread != null)
			lanSearchThread.stopSearch();
		// Cancelling the deadline here keeps a late timeout from showing the failure dialog after
		// the user has moved on.
		messageHandler.removeMessages(HANDLE_CODE_FAILED);

		Intent intent = new Intent(this, NameDeviceActivity.class);
		// Forwards this activity's launch extras, including the UID, to the naming screen.
		intent.putExtras(getIntent().getExtras());
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lanSearchThread != null)
			lanSearchThread.stopSearch();
		messageHandler.removeMessages(HANDLE_CODE_FAILED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes NameDeviceActivity's result extras back to whoever started this screen and closes
		// it; any other result leaves this screen open for another attempt.
		if(resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	// Polls the LAN for the camera with the scanned UID until found or stopped
	private class LanSearchThread extends Thread {
		/**
		 * Volatile so that stopSearch, called from the main thread, is seen by the polling loop.
		 */
		private volatile boolean running = true;

		private void stopSearch() {
			running = false;
		}

		@Override
		public void run() {
			super.run();
			while (running) {
				st_LanSearchInfo[] infos = Camera.SearchLAN();

				if (infos != null && infos.length > 0) {
					for (st_LanSearchInfo info : infos) {
						// On a match, running is cleared before posting, so the loop exits without
						// sleeping; the Handler's succeeded flag drops a duplicate success from
						// the SDK callback.
						if (new String(info.UID).equals(uid)) {
							uidFound = true;
							running = false;
							messageHandler.obtainMessage(HANDLE_CODE_SUCCEED, "Zed lan search UID succeed!").sendToTarget();
							break;
						}
					}
				}
				// Waits 3 seconds between LAN searches; after stopSearch the thread may still
				// finish its current sleep and one check of running before it exits.
				if (running) {
					try {
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
