// Stand-in for the camera SDK's com.tutk.IOTC.st_LanSearchInfo (the vendor SDK is not available).
package com.tutk.IOTC;

/**
 * One camera found by Camera.SearchLAN(): its UID bytes, without padding.
 */
public class st_LanSearchInfo {
	public byte[] UID;

	st_LanSearchInfo(byte[] uid) {
		UID = uid;
	}
}
