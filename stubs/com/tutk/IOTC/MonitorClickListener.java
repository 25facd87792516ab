// Stand-in for the camera SDK's com.tutk.IOTC.MonitorClickListener (the vendor SDK is not available).
package com.tutk.IOTC;

/**
 * Single and double taps on a video monitor.
 */
public interface MonitorClickListener {
	void OnClick();

	void onDoubleClick();
}
