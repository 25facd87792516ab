package com.tutk.P2PCam264.object;

import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * The thumbnail of one recorded event, as delivered by the camera SDK's image callback.
 * Header layout: byte 1 = 3 (an image), int@4 (little-endian) = channel, bytes 8-15 = the event's time
 * in the 8-byte STimeDay layout (year LE short, month, day, weekday, hour, minute, second).
 */
public class EventImageInfo {

	public int channel;
	public byte[] mBuf;
	private byte[] mTime = new byte[8];

	public EventImageInfo(byte[] buf, byte[] header) {
		mBuf = buf;
		// Little-endian int from bytes 4 to 7; e.g. 01 00 00 00 gives channel 1.
		channel = (header[4] & 0xFF) | (header[5] & 0xFF) << 8 | (header[6] & 0xFF) << 16 | (header[7] & 0xFF) << 24;
		// The header must hold at least 16 bytes, or this throws.
		System.arraycopy(header, 8, mTime, 0, 8);
	}

	/** @return whether this is the thumbnail of the event at that time (the weekday byte is not compared) */
	public boolean isSameData(AVIOCTRLDEFs.STimeDay eventTime) {
		// Uses the same 8-byte layout as mTime, so the bytes compare index by index.
		byte[] time = eventTime.toByteArray();
		for (int i = 0; i < 8; i++) {
			if (i != 4 && time[i] != mTime[i]) {
				return false;
			}
		}
		return true;
	}
}
