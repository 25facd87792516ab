// Stand-in for the camera SDK's com.tutk.IOTC.Monitor (the vendor SDK is not available): the view
// layouts place to show a camera channel's video.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;

/**
 * Shows the frames of the Camera channel it is attached to, scaled to the view. Taps go to the
 * MonitorClickListener (single: OnClick, double: onDoubleClick); the first frame after attaching
 * is reported to the MediaCodecListener as monitorIsReady.
 */
public class Monitor extends TextureView implements IMonitor {

	public boolean mEnableDither;

	private Camera mCamera;
	private int mChannel = -1;
	private volatile Bitmap mFrame;
	private boolean mReady;
	private int mBackgroundColor = Color.BLACK;
	private MonitorClickListener mClickListener;
	private MediaCodecListener mCodecListener;
	private final GestureDetector mGestures;

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mClickListener != null) {
					mClickListener.OnClick();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mClickListener != null) {
					mClickListener.onDoubleClick();
				}
				return true;
			}
		});
	}

	public synchronized void attachCamera(Camera camera, int avChannel) {
		deattachCamera();
		mCamera = camera;
		mChannel = avChannel;
		mReady = false;
		if (camera != null) {
			camera.addMonitor(this);
		}
	}

	public synchronized void deattachCamera() {
		if (mCamera != null) {
			mCamera.removeMonitor(this);
		}
		mCamera = null;
		mChannel = -1;
	}

	/** No pan/tilt control in the stand-in. */
	public void setPTZ(boolean ptz) {
	}

	/** No zooming in the stand-in. */
	public void setMaxZoom(float maxZoom) {
	}

	public void enableDither(boolean dither) {
		mEnableDither = dither;
	}

	public void SetOnMonitorClickListener(MonitorClickListener listener) {
		mClickListener = listener;
	}

	public void setMediaCodecListener(MediaCodecListener listener) {
		mCodecListener = listener;
	}

	public void cleanFrameQueue() {
	}

	public void setMonitorBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public void callSurfaceChange() {
		Bitmap frame = mFrame;
		if (frame != null) {
			draw(frame);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mClickListener != null) {
			mGestures.onTouchEvent(event);
			return true;
		}
		return super.onTouchEvent(event);
	}

	synchronized boolean isShowing(Camera camera, int avChannel) {
		return mCamera == camera && mChannel == avChannel;
	}

	/** Called by the Camera's worker thread with each frame of the attached channel. */
	void showFrame(Bitmap frame) {
		mFrame = frame;
		draw(frame);
		MediaCodecListener listener = null;
		synchronized (this) {
			if (!mReady) {
				mReady = true;
				listener = mCodecListener;
			}
		}
		if (listener != null) {
			listener.monitorIsReady();
		}
	}

	Bitmap getFrame() {
		return mFrame;
	}

	private void draw(Bitmap frame) {
		Canvas canvas = isAvailable() ? lockCanvas() : null;
		if (canvas != null) {
			canvas.drawColor(mBackgroundColor);
			canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
			unlockCanvasAndPost(canvas);
		}
	}
}
