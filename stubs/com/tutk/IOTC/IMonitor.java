// Stand-in for the camera SDK's com.tutk.IOTC.IMonitor (the vendor SDK is not available).
package com.tutk.IOTC;

/**
 * A view that shows the frames of one AV channel of a Camera.
 */
public interface IMonitor {
	void attachCamera(Camera camera, int avChannel);

	void deattachCamera();

	void setMaxZoom(float maxZoom);

	void enableDither(boolean dither);

	void SetOnMonitorClickListener(MonitorClickListener listener);

	void setMediaCodecListener(MediaCodecListener listener);

	void cleanFrameQueue();

	void setMonitorBackgroundColor(int color);

	void callSurfaceChange();
}
