// Stand-in for the camera SDK's com.tutk.IOTC.MediaCodecListener (the vendor SDK is not available).
package com.tutk.IOTC;

/**
 * Monitor notices: hardware decoding unavailable, first frame shown, zoom of the surface.
 */
public interface MediaCodecListener {
	void Unavailable();

	void monitorIsReady();

	void zoomSurface(float ratio);
}
