package com.tutk.P2PCam264.object;

import android.content.Context;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.customized.command.CustomCommand;

import java.util.UUID;

/**
 * The app's camera: an SDK {@link Camera} session that also keeps what the app knows of the device
 * (nickname, UID, view account and password), a unique id for routing callback messages, and the
 * device's time zone, which it reads from the device's reply to the time-zone request (1440 / 1441).
 */
public class MyCamera extends Camera {

	/** Reply type of the NVR time-zone request 1440: int@0 is the index into R.array.arr_timezone. */
	private static final int IOTYPE_GET_NVR_TIMEZONE_RESP = CustomCommand.IOTYPE_USER_IPCAM_GET_NVR_TIMEZONE_RESP;

	/** The device's time zone, an index into R.array.arr_timezone (-1 until the device tells it). */
	public int mGTMPos = -1;

	/**
	 * Random per object, so two MyCamera objects for the same UID still route callback messages
	 * apart.
	 */
	private final String mUUID = UUID.randomUUID().toString();
	private final String mName;
	private final String mUID;
	private final String mAcc;
	/**
	 * Not final, unlike the other fields: setPassword replaces it.
	 */
	private String mPassword;
	/**
	 * Count of events not seen yet; in this class only resetEventCount changes it.
	 */
	private int mEventCount;

	public MyCamera(String name, String uid, String acc, String pwd) {
		mName = name;
		mUID = uid;
		mAcc = acc;
		mPassword = pwd;
		// Registered here so the time-zone reply is caught from the first session on. The listener
		// field is already set, because field initialisers run before the constructor body.
		registerIOTCListener(mTimeZoneListener);
	}

	public static void init(Context context) {
		Camera.init();
	}

	/** @return the id of this camera object (not of the device), stable for its lifetime */
	public String getUUID() {
		return mUUID;
	}

	public String getUID() {
		return mUID;
	}

	public String getName() {
		return mName;
	}

	public String getAcc() {
		return mAcc;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	/** Clears the count of events not seen yet (the user opened the event list or playback). */
	public void resetEventCount() {
		mEventCount = 0;
	}

	/** @return true for a single-channel IP camera, false for a DVR/NVR with several channels */
	public boolean getDeviceType(int avChannel) {
		// One or no supported stream counts as a single-channel camera. avChannel does not change
		// the result.
		return getSupportedStream().length <= 1;
	}

	private final IRegisterIOTCListener mTimeZoneListener = new IRegisterIOTCListener() {
		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel, int ioType, byte[] data) {
			// Replies shorter than 4 bytes are ignored, so mGTMPos keeps its last value (-1 at
			// first).
			if (ioType == IOTYPE_GET_NVR_TIMEZONE_RESP && data != null && data.length >= 4) {
				mGTMPos = Packet.byteArrayToInt_Little(data, 0);
			}
		}

		// The other callbacks play no part in reading the time zone and stay empty.
		@Override
		public void receiveFrameData(Camera camera, int avChannel, int width, int height, boolean isIFrame) {
		}

		@Override
		public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo,
				byte[] frameInfo, boolean isIFrame, int codecId) {
		}

		@Override
		public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum,
				int frameCount, int incompleteFrameCount) {
		}

		@Override
		public void receiveSessionInfo(Camera camera, int resultCode) {
		}

		@Override
		public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		}

		@Override
		public void retStartChannel(Camera camera, int avChannel, int result) {
		}

		@Override
		public void retStartListen(Camera camera, int avChannel, Boolean result) {
		}

		@Override
		public void debugSessionInfo(Camera camera, int code) {
		}

		@Override
		public void debugChannelInfo(Camera camera, int avChannel, int code) {
		}

		@Override
		public void debugIOCtrlData(Camera camera, int avChannel, int ioType, int length, byte[] data) {
		}
	};
}
