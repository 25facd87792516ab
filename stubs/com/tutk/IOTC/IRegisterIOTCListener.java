// Stand-in for the camera SDK's com.tutk.IOTC.IRegisterIOTCListener (the vendor SDK is not
// available): the callbacks a Camera delivers from its worker thread.
package com.tutk.IOTC;

/**
 * Receives a Camera's session/channel status codes, IO control replies and frame notices.
 * Status codes: 1 connecting, 2 connected, 3 disconnected, 4 unknown UID, 5 wrong password,
 * 6 timeout, 8 connection failed.
 */
public interface IRegisterIOTCListener {

	void receiveFrameData(Camera camera, int avChannel, int width, int height, boolean isIFrame);

	void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo,
			byte[] frameInfo, boolean isIFrame, int codecId);

	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum,
			int frameCount, int incompleteFrameCount);

	void receiveSessionInfo(Camera camera, int resultCode);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(Camera camera, int avChannel, int ioType, byte[] data);

	void retStartChannel(Camera camera, int avChannel, int result);

	void retStartListen(Camera camera, int avChannel, Boolean result);

	void debugSessionInfo(Camera camera, int code);

	void debugChannelInfo(Camera camera, int avChannel, int code);

	void debugIOCtrlData(Camera camera, int avChannel, int ioType, int length, byte[] data);
}
