// Stand-in for the camera SDK's com.tutk.IOTC.AVIOCTRLDEFs (the vendor SDK is not available): the
// IO control types and request builders the app uses. The layouts are this stand-in's own; the
// simulated device (CameraSim) reads them.
package com.tutk.IOTC;

import java.util.Calendar;
import java.util.Locale;

/**
 * IO control type numbers and payload builders. Replies are always of type request + 1.
 * Request layouts (little-endian ints): channel at int@0; a level, mode or sensitivity at byte 4
 * or int@4 as noted on each builder.
 */
public class AVIOCTRLDEFs {

	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x0330;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 0x0331;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 0x0340;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_RESP = 0x0341;
	public static final int IOTYPE_USER_IPCAM_GETRECORD_REQ = 0x0342;
	public static final int IOTYPE_USER_IPCAM_GETRECORD_RESP = 0x0343;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ = 0x0344;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP = 0x0345;
	public static final int IOTYPE_USER_IPCAM_SET_MOTION_DETECT_REQ = 0x0346;
	public static final int IOTYPE_USER_IPCAM_SET_MOTION_DETECT_RESP = 0x0347;

	/** Commands of the record playback request (794) and its reply (795). */
	public static final int AVIOCTRL_RECORD_PLAY_STOP = 1;
	public static final int AVIOCTRL_RECORD_PLAY_PAUSE = 2;
	public static final int AVIOCTRL_RECORD_PLAY_END = 7;
	public static final int AVIOCTRL_RECORD_PLAY_START = 16;

	static byte[] channelReq(int channel) {
		byte[] data = new byte[8];
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, data, 0, 4);
		return data;
	}

	static byte[] channelReq(int channel, int value) {
		byte[] data = channelReq(channel);
		System.arraycopy(Packet.intToByteArray_Little(value), 0, data, 4, 4);
		return data;
	}

	/** 808: no parameters. */
	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** 816: no parameters. */
	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** 810: channel at int@0. */
	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return channelReq(0);
		}

		public static byte[] parseContent(int channel) {
			return channelReq(channel);
		}
	}

	/** 928: no parameters. */
	public static class SMsgAVIoctrlTimeZone {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** 1538 / 1542: channel at int@0. */
	public static class SMsgAVIoctrlGetContrastReq {
		public static byte[] parseContent(int channel) {
			return channelReq(channel);
		}
	}

	/** 1544: channel at int@0, level (1-5) at byte 4. */
	public static class SMsgAVIoctrSetContrastReq {
		public static byte[] parseContent(int channel, byte level) {
			return channelReq(channel, level & 0xFF);
		}
	}

	/** 1540: channel at int@0, level (1-5) at byte 4. */
	public static class SMsgAVIoctrlSetBrightReq {
		public static byte[] parseContent(int channel, byte level) {
			return channelReq(channel, level & 0xFF);
		}
	}

	/** 882: channel at int@0. */
	public static class SMsgAVIoctrlGetVideoModeReq {
		public static byte[] parseContent(int channel) {
			return channelReq(channel);
		}
	}

	/** 880: channel at int@0, mode (0 normal, 1 flipped) at byte 4. */
	public static class SMsgAVIoctrlSetVideoModeReq {
		public static byte[] parseContent(int channel, byte mode) {
			return channelReq(channel, mode & 0xFF);
		}
	}

	/** GETMOTIONDETECT: channel at int@0. */
	public static class SMsgAVIoctrlGetMotionDetectReq {
		public static byte[] parseContent(int channel) {
			return channelReq(channel);
		}
	}

	/** SET_MOTION_DETECT: channel at int@0, sensitivity (0-100) at int@4. */
	public static class SMsgAVIoctrlSetMotionDetectReq {
		public static byte[] parseContent(int channel, int sensitivity) {
			return channelReq(channel, sensitivity);
		}
	}

	/** GETRECORD: channel at int@0. */
	public static class SMsgAVIoctrlGetRecordReq {
		public static byte[] parseContent(int channel) {
			return channelReq(channel);
		}
	}

	/** 784: channel at int@0, record mode (0 off, 1 full time, 2 event, 3 schedule) at int@4. */
	public static class SMsgAVIoctrlSetRecordReq {
		public static byte[] parseContent(int channel, int recordType) {
			return channelReq(channel, recordType);
		}
	}

	/** SETPASSWORD: old password in bytes 0-31, new one in 32-63 (NUL padded). */
	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(String oldPassword, String newPassword) {
			byte[] data = new byte[64];
			byte[] oldBytes = oldPassword.getBytes();
			byte[] newBytes = newPassword.getBytes();
			System.arraycopy(oldBytes, 0, data, 0, Math.min(32, oldBytes.length));
			System.arraycopy(newBytes, 0, data, 32, Math.min(32, newBytes.length));
			return data;
		}
	}

	/**
	 * 1464, event thumbnails (28 bytes): channel int@0, page int@4, start STimeDay 8-15, end
	 * STimeDay 16-23, event type [24], status [25], search type [26]. A non-zero gmtOffset (ms)
	 * shifts both times the same way as the 792 event list request.
	 */
	public static class SMsgAVIoctrlGetEventImageReq {
		public static byte[] parseConent(int channel, int page, STimeDay start, STimeDay end, byte searchType,
				byte status, byte eventType, long gmtOffset) {
			byte[] data = new byte[28];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, data, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(page), 0, data, 4, 4);
			System.arraycopy(start.shifted(gmtOffset), 0, data, 8, 8);
			System.arraycopy(end.shifted(gmtOffset), 0, data, 16, 8);
			data[24] = eventType;
			data[25] = status;
			data[26] = searchType;
			return data;
		}
	}

	/** 12 bytes of an event record in the 793 reply: STimeDay, type, status, 2 reserved. */
	public static class SAvEvent {
		public static int getTotalSize() {
			return 12;
		}
	}

	/** One stream (channel) of the device, from the 809 reply. */
	public static class SStreamDef {
		public int channel;

		SStreamDef(int channel) {
			this.channel = channel;
		}
	}

	/**
	 * A device wall-clock time, 8 bytes: year (LE short), month 1-12, day, weekday (0 = Sunday),
	 * hour, minute, second.
	 */
	public static class STimeDay {
		public short year;
		public byte month;
		public byte day;
		public byte wday;
		public byte hour;
		public byte minute;
		public byte second;

		/** @param data the 8-byte layout; null gives a zero time */
		public STimeDay(byte[] data) {
			if (data == null) {
				data = new byte[8];
			}
			year = (short) ((data[0] & 0xFF) | (data[1] & 0xFF) << 8);
			month = data[2];
			day = data[3];
			wday = data[4];
			hour = data[5];
			minute = data[6];
			second = data[7];
		}

		public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
			return new byte[] { (byte) year, (byte) (year >>> 8), (byte) month, (byte) day, (byte) wday,
					(byte) hour, (byte) minute, (byte) second };
		}

		public byte[] toByteArray() {
			return parseContent(year, month, day, wday, hour, minute, second);
		}

		/** @return the fields read in the phone's default time zone */
		public long getTimeInMillis() {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(year, month - 1, day, hour, minute, second);
			return calendar.getTimeInMillis();
		}

		public String getLocalTime() {
			return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
		}

		/** @return the 8 bytes, moved by offset ms (read back in the default zone) when offset != 0 */
		byte[] shifted(long offset) {
			if (offset == 0) {
				return toByteArray();
			}
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(getTimeInMillis() + offset);
			return parseContent(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
					c.get(Calendar.DAY_OF_WEEK) - 1, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					c.get(Calendar.SECOND));
		}
	}
}
