// Stand-in for the camera SDK's com.tutk.IOTC.AVAPIs (the vendor's native AV library is not available).
package com.tutk.IOTC;

/**
 * AV library version.
 */
public class AVAPIs {

	/** @return the version, most significant byte first (1.0.0.0) */
	public static int avGetAVApiVer() {
		return IOTCAPIs.VERSION;
	}
}
