// Stand-in for MediaTek's smart-config library com.mediatek.elian.ElianNative (a native library
// that broadcasts Wi-Fi credentials to cameras waiting for them). Here what it sends reaches the
// simulated cameras of com.tutk.IOTC.CameraSim.
package com.mediatek.elian;

import com.tutk.IOTC.CameraSim;

/**
 * Smart config: sends the phone's Wi-Fi name and password to cameras that have no Wi-Fi yet; each
 * such simulated camera joins the LAN.
 */
public class ElianNative {

	public static boolean LoadLib() {
		return true;
	}

	public int InitSmartConnection(String target, int flagV1, int flagV4) {
		return 0;
	}

	public int StartSmartConnection(String ssid, String password, String custom) {
		CameraSim.joinWifi(ssid, password);
		return 0;
	}

	public int StopSmartConnection() {
		return 0;
	}
}
