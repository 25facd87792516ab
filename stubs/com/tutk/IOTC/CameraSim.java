// Stand-in for the P2P network cameras themselves (real devices reached through the vendor's
// native SDK): the simulated cameras' state, loaded from cameras.properties next to this class,
// and the device side of the IO control protocol. Camera (the SDK stand-in) talks to it.
package com.tutk.IOTC;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * The simulated cameras, known by UID. Tests can call {@link #reset()} to go back to the file and
 * read a camera's state through {@link #get(String)}.
 */
public final class CameraSim {

	private static final Map<String, Device> sDevices = new LinkedHashMap<String, Device>();
	private static boolean sLoaded;

	private CameraSim() {
	}

	/** Disconnects every Camera and reloads all cameras from cameras.properties. */
	public static void reset() {
		Camera.uninit();
		synchronized (CameraSim.class) {
			sLoaded = false;
			load();
		}
	}

	/** @return the camera with that UID (any case), or null if there is none */
	public static synchronized Device get(String uid) {
		load();
		return uid == null ? null : sDevices.get(uid.toUpperCase(Locale.US));
	}

	/** Powers a camera on or off; sessions to a camera going off get status 3 (disconnected). */
	public static void setOnline(String uid, boolean online) {
		Device device = get(uid);
		synchronized (device) {
			device.online = online;
		}
		if (!online) {
			Camera.dropSessions(device);
		}
	}

	/** Smart config: every camera without Wi-Fi gets this network and joins the LAN. */
	public static synchronized void joinWifi(String ssid, String password) {
		load();
		if (ssid == null || ssid.length() == 0) {
			return;
		}
		for (Device device : sDevices.values()) {
			synchronized (device) {
				if (Device.NO_NETWORK.equals(device.network)) {
					device.network = Device.LAN;
					device.wifiSsid = ssid;
					device.wifiPassword = password;
				}
			}
		}
	}

	/** @return the UIDs of the cameras that are on and on this LAN */
	static synchronized List<String> lanUids() {
		load();
		List<String> uids = new ArrayList<String>();
		for (Device device : sDevices.values()) {
			synchronized (device) {
				if (device.online && Device.LAN.equals(device.network)) {
					uids.add(device.uid);
				}
			}
		}
		return uids;
	}

	private static void load() {
		if (sLoaded) {
			return;
		}
		sDevices.clear();
		Properties props = new Properties();
		InputStream in = CameraSim.class.getResourceAsStream("cameras.properties");
		try {
			if (in != null) {
				props.load(in);
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cameras.properties", e);
		}
		for (String uid : props.getProperty("cameras", "").split(",")) {
			uid = uid.trim();
			if (uid.length() > 0) {
				sDevices.put(uid.toUpperCase(Locale.US), new Device(uid, props));
			}
		}
		sLoaded = true;
	}

	/** One recorded event on a camera. */
	public static class Event {
		public final int channel;
		public final int type;
		/** 0 unread, 1 read, 2 no recording. */
		public int status;
		/** The 8-byte STimeDay of the event (device wall-clock time). */
		public final byte[] time;

		Event(int channel, byte[] time, int type, int status) {
			this.channel = channel;
			this.time = time;
			this.type = type;
			this.status = status;
		}

		long stamp() {
			return stamp(time, 0);
		}

		/** @return the STimeDay at offset as the number yyyyMMddHHmmss */
		static long stamp(byte[] data, int offset) {
			long year = (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
			long date = (year * 100 + data[offset + 2]) * 100 + data[offset + 3];
			return ((date * 100 + data[offset + 5]) * 100 + data[offset + 6]) * 100 + data[offset + 7];
		}
	}

	/**
	 * A simulated camera: its settings and recorded events, and its answers to IO control
	 * requests (each reply is of type request + 1). Fields are read by tests; Camera changes them
	 * holding the Device's lock.
	 */
	public static class Device {
		static final String LAN = "lan";
		static final String NO_NETWORK = "none";
		static final int FIRMWARE = 0x01020003;
		static final int STORAGE_MB = 30720;

		public final String uid;
		public final String model;
		public final int channels;
		public String name;
		/** The view password (account "admin"); a login must give it. */
		public String password;
		/** "lan" (on this LAN), "remote" (reachable, not on the LAN) or "none" (no Wi-Fi yet). */
		public String network;
		public String wifiSsid;
		public String wifiPassword;
		public boolean online;
		/** Index into the app's arr_timezone, -1 for none. */
		public int timeZone;
		public final int[] recordMode;
		public final int[] motionSensitivity;
		public final int[] streamQuality;
		public final int[] brightness;
		public final int[] contrast;
		public final int[] videoMode;
		public final String[] channelNames;
		/** Push alert switch per channel (1 on). */
		public final byte[] alarmPush;
		/** The 72-byte recording schedule per channel, as set by 65542. */
		public final byte[][] schedule;
		public final List<Event> events = new ArrayList<Event>();
		/** Channels whose audio is sent to the phone / that receive the phone's talk audio. */
		public final Set<Integer> listening = new HashSet<Integer>();
		public final Set<Integer> speaking = new HashSet<Integer>();

		Device(String uid, Properties p) {
			this.uid = uid;
			model = p.getProperty(uid + ".model", "IPCAM");
			channels = Integer.parseInt(p.getProperty(uid + ".channels", "1").trim());
			name = p.getProperty(uid + ".name", uid);
			password = p.getProperty(uid + ".password", "");
			network = p.getProperty(uid + ".network", LAN).trim();
			online = Boolean.parseBoolean(p.getProperty(uid + ".online", "true").trim());
			timeZone = Integer.parseInt(p.getProperty(uid + ".timezone", "-1").trim());
			recordMode = filled(2);
			motionSensitivity = filled(50);
			streamQuality = filled(0);
			brightness = filled(3);
			contrast = filled(3);
			videoMode = filled(0);
			channelNames = new String[channels];
			alarmPush = new byte[32];
			schedule = new byte[channels][];
			for (int ch = 0; ch < channels; ch++) {
				channelNames[ch] = "CH" + (ch + 1);
				alarmPush[ch] = 1;
				schedule[ch] = new byte[72];
				put(schedule[ch], 0, ch);
			}
			for (String item : p.getProperty(uid + ".events", "").split(";")) {
				if (item.trim().length() > 0) {
					String[] f = item.split(",");
					events.add(new Event(Integer.parseInt(f[0].trim()), parseTime(f[1].trim()),
							Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim())));
				}
			}
		}

		private int[] filled(int value) {
			int[] values = new int[channels];
			java.util.Arrays.fill(values, value);
			return values;
		}

		/** "yyyy-MM-dd HH:mm:ss", or "D HH:mm:ss" with D days from today (0 today, -1 yesterday). */
		private static byte[] parseTime(String text) {
			String[] dateTime = text.split("\\s+");
			String[] hms = dateTime[1].split(":");
			Calendar c = Calendar.getInstance();
			if (dateTime[0].length() <= 4) {
				c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(dateTime[0]));
			} else {
				String[] ymd = dateTime[0].split("-");
				c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
			}
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
			c.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
			c.set(Calendar.SECOND, Integer.parseInt(hms[2]));
			return AVIOCTRLDEFs.STimeDay.parseContent(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_WEEK) - 1, c.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		}

		/**
		 * @return the events of channel (0xFF: all channels) between two STimeDay stamps; search
		 *         type 0 leaves out full-time recordings (type 0), 1 gives all
		 */
		synchronized List<Event> find(int channel, long from, long to, int searchType) {
			List<Event> found = new ArrayList<Event>();
			for (Event e : events) {
				if ((channel == 0xFF || e.channel == channel) && e.stamp() >= from && e.stamp() <= to
						&& (searchType != 0 || e.type != 0)) {
					found.add(e);
				}
			}
			return found;
		}

		/** @return the event of channel at the STimeDay in data at offset, or null */
		synchronized Event event(int channel, byte[] data, int offset) {
			long stamp = Event.stamp(data, offset);
			for (Event e : events) {
				if (e.channel == channel && e.stamp() == stamp) {
					return e;
				}
			}
			return null;
		}

		boolean hasChannel(int ch) {
			return ch >= 0 && ch < channels;
		}

		/** @return the reply payload to request type with payload q, or null when there is none */
		synchronized byte[] answer(int type, byte[] q) {
			int ch = q.length >= 4 ? Packet.byteArrayToInt_Little(q, 0) : 0;
			boolean valid = hasChannel(ch);
			byte[] r = new byte[8];
			switch (type) {
			case 784: // set record mode
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ:
				if (valid && type == 784) {
					recordMode[ch] = Packet.byteArrayToInt_Little(q, 4);
				}
				return reply(ch, valid ? recordMode[ch] : -1);
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOTION_DETECT_REQ:
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ:
				if (valid && type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_MOTION_DETECT_REQ) {
					motionSensitivity[ch] = Packet.byteArrayToInt_Little(q, 4);
				}
				return reply(ch, valid ? motionSensitivity[ch] : -1);
			case 880: // set / get video mode (flip)
			case 882:
				if (valid && type == 880) {
					videoMode[ch] = q[4];
				}
				return reply(ch, valid ? videoMode[ch] : 0);
			case 1540: // set / get brightness
			case 1538:
				if (valid && type == 1540) {
					brightness[ch] = q[4];
				}
				return reply(ch, valid ? brightness[ch] : 0);
			case 1544: // set / get contrast
			case 1542:
				if (valid && type == 1544) {
					contrast[ch] = q[4];
				}
				return reply(ch, valid ? contrast[ch] : 0);
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ: {
				boolean ok = password.equals(cString(q, 0, 32));
				if (ok) {
					password = cString(q, 32, 32);
				}
				return reply(ok ? 0 : 1, 0);
			}
			case 792:
				return eventList(q);
			case 808: { // streams: count, then one int channel each
				r = new byte[4 + 4 * channels];
				put(r, 0, channels);
				for (int i = 0; i < channels; i++) {
					put(r, 4 + 4 * i, i);
				}
				return r;
			}
			case 810: // audio format: channel, codec
				return reply(ch, 0x8A);
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ:
				r = new byte[88];
				copyString(model, r, 0, 32);
				copyString(mac(), r, 32, 32);
				put(r, 64, FIRMWARE);
				put(r, 68, channels);
				put(r, 72, STORAGE_MB);
				put(r, 76, STORAGE_MB - 64 * events.size());
				return r;
			case 928: // time zone
			case 1440:
				return reply(timeZone, 0);
			case 1442: // set NVR time zone
				timeZone = Packet.byteArrayToInt_Little(q, 0);
				return reply(0, 0);
			case 1444: // channel count
				r[0] = (byte) channels;
				return r;
			case 1456: { // channel names: count, then 28 bytes each (index, name[24])
				r = new byte[4 + 28 * channels];
				r[0] = (byte) channels;
				for (int i = 0; i < channels; i++) {
					put(r, 4 + 28 * i, i);
					copyString(channelNames[i], r, 8 + 28 * i, 24);
				}
				return r;
			}
			case 1458: { // set a channel name: [0] count, index int@4, name 8-31
				int index = Packet.byteArrayToInt_Little(q, 4);
				if (hasChannel(index)) {
					channelNames[index] = cString(q, 8, 24);
				}
				r[0] = (byte) (hasChannel(index) ? 0 : 1);
				return r;
			}
			case 1460: // stream quality: [0] channel, [1] quality
			case 1462:
				valid = hasChannel(q[0]);
				if (valid && type == 1462) {
					streamQuality[q[0]] = q[1];
				}
				r[0] = type == 1462 ? (byte) (valid ? 0 : 1) : q[0];
				r[1] = (byte) (valid ? streamQuality[q[0]] : 0);
				return r;
			case 1472: // push switches, one byte per channel
				r = new byte[36];
				System.arraycopy(alarmPush, 0, r, 0, 32);
				return r;
			case 1474:
				System.arraycopy(q, 0, alarmPush, 0, Math.min(32, q.length));
				return new byte[4];
			case 65540: // schedule: 72 bytes
				return valid ? schedule[ch].clone() : null;
			case 65542:
				if (valid && q.length >= 72) {
					System.arraycopy(q, 0, schedule[ch], 0, 72);
				}
				return reply(valid ? 0 : 1, 0);
			case 65546:
				return eventDays(q);
			default:
				return null;
			}
		}

		/** 793: channel, index, endflag, count, total, 4 reserved, then 12-byte records. */
		private byte[] eventList(byte[] q) {
			int ch = Packet.byteArrayToInt_Little(q, 0);
			int page = Packet.byteArrayToInt_Little(q, 4);
			List<Event> found = find(ch, Event.stamp(q, 8), Event.stamp(q, 16), q[26]);
			int count = page == 0 ? found.size() : 0;
			byte[] r = new byte[24 + 12 * count];
			put(r, 0, ch);
			put(r, 4, page);
			put(r, 8, 1);
			put(r, 12, count);
			put(r, 16, found.size());
			for (int i = 0; i < count; i++) {
				Event e = found.get(i);
				System.arraycopy(e.time, 0, r, 24 + 12 * i, 8);
				r[32 + 12 * i] = (byte) e.type;
				r[33 + 12 * i] = (byte) e.status;
			}
			return r;
		}

		/** 65547: count, status, 4 reserved, then "yyyyMMdd" per day with events. */
		private byte[] eventDays(byte[] q) {
			Set<String> days = new TreeSet<String>();
			for (Event e : find(Packet.byteArrayToInt_Little(q, 0), Event.stamp(q, 4), Event.stamp(q, 12), q[20])) {
				days.add(String.valueOf(e.stamp() / 1000000));
			}
			byte[] r = new byte[12 + 8 * days.size()];
			put(r, 0, days.size());
			int i = 0;
			for (String day : days) {
				System.arraycopy(day.getBytes(), 0, r, 12 + 8 * i++, 8);
			}
			return r;
		}

		private String mac() {
			int hash = uid.hashCode();
			return String.format(Locale.US, "00:0E:%02X:%02X:%02X:%02X", hash >>> 24, (hash >>> 16) & 0xFF,
					(hash >>> 8) & 0xFF, hash & 0xFF);
		}

		private static byte[] reply(int first, int second) {
			byte[] r = new byte[8];
			put(r, 0, first);
			put(r, 4, second);
			return r;
		}

		static void put(byte[] data, int offset, int value) {
			System.arraycopy(Packet.intToByteArray_Little(value), 0, data, offset, 4);
		}

		private static void copyString(String text, byte[] data, int offset, int max) {
			byte[] bytes = text.getBytes();
			System.arraycopy(bytes, 0, data, offset, Math.min(max, bytes.length));
		}

		private static String cString(byte[] data, int offset, int max) {
			int end = offset;
			while (end < offset + max && end < data.length && data[end] != 0) {
				end++;
			}
			return new String(data, offset, end - offset);
		}
	}
}
