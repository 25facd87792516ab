// Stand-in for the camera SDK's com.tutk.IOTC.CameraListener (the vendor SDK is not available).
package com.tutk.IOTC;

/**
 * Told when Camera.setSnapshot has written its image file.
 */
public interface CameraListener {
	void OnSnapshotComplete();
}
