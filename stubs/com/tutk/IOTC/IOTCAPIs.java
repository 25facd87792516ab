// Stand-in for the camera SDK's com.tutk.IOTC.IOTCAPIs (the vendor's native P2P library is not
// available): the two calls the app makes.
package com.tutk.IOTC;

/**
 * P2P platform calls: library version and session check.
 */
public class IOTCAPIs {

	/** Version of this stand-in, most significant byte first (1.0.0.0). */
	static final int VERSION = 0x01000000;

	public static int IOTC_Get_Version(int[] version) {
		version[0] = VERSION;
		return 0;
	}

	/** @return 0 while a Camera holds the session id sid, -14 (invalid session) otherwise */
	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		// Leaves info unfilled, unlike the SDK.
		return Camera.isSessionAlive(sid) ? 0 : -14;
	}
}
