// Stand-in for the camera SDK's com.tutk.IOTC.NewMediaCodecMonitor (the vendor's hardware-decoding
// monitor; the vendor SDK is not available). Frames here are already pictures, so it shows them
// like Monitor.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The hardware-decoding monitor of the layouts; reports the size of the video it shows.
 */
public class NewMediaCodecMonitor extends Monitor {

	public NewMediaCodecMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getVideoWidth() {
		Bitmap frame = getFrame();
		return frame == null ? 0 : frame.getWidth();
	}

	public int getVideoHeight() {
		Bitmap frame = getFrame();
		return frame == null ? 0 : frame.getHeight();
	}
}
