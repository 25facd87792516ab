package talvevik;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

/**
 * The app's SQLite database: table {@code device} (the devices added on this phone) and table
 * {@code channel} (the channels shown on the main screen, by view slot {@code channel_monitor}).
 * Each method opens and closes its own connection. Also holds the values the push registration sends.
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static final String TABLE_DEVICE = "device";
	private static final String TABLE_CHANNEL = "channel";

	private static final String DB_NAME = "IOTCamViewer.db";
	/**
	 * Raising DB_VERSION makes onUpgrade run on existing installs, and onUpgrade drops every saved
	 * device and channel.
	 */
	private static final int DB_VERSION = 1;

	/** 1 while an activity of the app is resumed, 0 after it pauses. */
	public static int n_mainActivity_Status = 0;
	/** The push token of this phone, sent when it registers with the push server. */
	public static String s_GCM_token = "";

	public DatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// deviceValues never sets snapshot or ask_format_sdcard, so rows added by addDevice keep
		// null and 0 in them.
		db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_nickname TEXT, "
				+ "dev_uid TEXT, dev_name TEXT, dev_pwd TEXT, view_acc TEXT, view_pwd TEXT, event_notification INTEGER, "
				+ "camera_channel INTEGER, snapshot BLOB, ask_format_sdcard INTEGER DEFAULT 0)");
		// A channel is tied to its device only by the dev_uid text. There is no foreign key, so
		// removeDeviceByUID has to delete the channel rows itself.
		db.execSQL("CREATE TABLE " + TABLE_CHANNEL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, dev_uid TEXT, "
				+ "channel_name TEXT, channel_index INTEGER, channel_monitor INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both tables are dropped with all their rows and then recreated empty. No data is carried
		// over from the old version.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANNEL);
		onCreate(db);
	}

	/**
	 * addDevice and updateDeviceInfoByDBID both use this, so they write the same eight columns. An
	 * update leaves snapshot and ask_format_sdcard as they were.
	 */
	private static ContentValues deviceValues(String nickname, String uid, String devName, String devPwd,
			String viewAcc, String viewPwd, int eventNotification, int cameraChannel) {
		ContentValues values = new ContentValues();
		values.put("dev_nickname", nickname);
		values.put("dev_uid", uid);
		values.put("dev_name", devName);
		values.put("dev_pwd", devPwd);
		values.put("view_acc", viewAcc);
		values.put("view_pwd", viewPwd);
		values.put("event_notification", eventNotification);
		values.put("camera_channel", cameraChannel);
		return values;
	}

	/** @return the new row's _id */
	public long addDevice(String nickname, String uid, String devName, String devPwd, String viewAcc,
			String viewPwd, int eventNotification, int cameraChannel) {
		SQLiteDatabase db = getWritableDatabase();
		// SQLiteDatabase.insert returns -1 if the row could not be written, and that -1 is passed
		// on to the caller.
		long id = db.insert(TABLE_DEVICE, null,
				deviceValues(nickname, uid, devName, devPwd, viewAcc, viewPwd, eventNotification, cameraChannel));
		db.close();
		return id;
	}

	public void updateDeviceInfoByDBID(long dbId, String uid, String nickname, String devName, String devPwd,
			String viewAcc, String viewPwd, int eventNotification, int cameraChannel) {
		SQLiteDatabase db = getWritableDatabase();
		// Matches by _id and overwrites dev_uid too. If the id no longer exists, nothing changes
		// and no error is raised.
		db.update(TABLE_DEVICE, deviceValues(nickname, uid, devName, devPwd, viewAcc, viewPwd, eventNotification,
				cameraChannel), "_id = ?", new String[] { String.valueOf(dbId) });
		db.close();
	}

	/** Removes the device and its channels. */
	public void removeDeviceByUID(String uid) {
		SQLiteDatabase db = getWritableDatabase();
		// dev_uid is not unique, so every device row with this uid is removed.
		db.delete(TABLE_DEVICE, "dev_uid = ?", new String[] { uid });
		// These are two separate statements with no transaction. If the second one fails, the
		// device is gone but its channels are left behind.
		db.delete(TABLE_CHANNEL, "dev_uid = ?", new String[] { uid });
		db.close();
	}

	public void deleteTableDevice() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_DEVICE, null, null);
		db.close();
	}

	public void deleteTableChannel() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_CHANNEL, null, null);
		db.close();
	}

	/** @param monitorIndex the view slot over all pages (page * views per page + slot) */
	public void addChannel(String uid, String channelName, int channelIndex, int monitorIndex) {
		ContentValues values = new ContentValues();
		values.put("dev_uid", uid);
		values.put("channel_name", channelName);
		values.put("channel_index", channelIndex);
		values.put("channel_monitor", monitorIndex);
		SQLiteDatabase db = getWritableDatabase();
		// Nothing checks whether the slot is already taken, so two channels can end up with the
		// same channel_monitor.
		db.insert(TABLE_CHANNEL, null, values);
		db.close();
	}

	public void removeChannelByUID(String uid, int channelIndex) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes this channel of the device from every view slot it occupies.
		db.delete(TABLE_CHANNEL, "dev_uid = ? AND channel_index = ?", new String[] { uid, String.valueOf(channelIndex) });
		db.close();
	}

	/** Moves the channel in view slot {@code fromMonitor} to slot {@code toMonitor}. */
	public void updateChannelInfoByIndex(int fromMonitor, int toMonitor) {
		ContentValues values = new ContentValues();
		values.put("channel_monitor", toMonitor);
		SQLiteDatabase db = getWritableDatabase();
		// Every row in fromMonitor moves. If toMonitor is already occupied, both channels end up
		// in one slot, so swapping two occupied slots needs a free slot to pass through.
		db.update(TABLE_CHANNEL, values, "channel_monitor = ?", new String[] { String.valueOf(fromMonitor) });
		db.close();
	}

	/** @return this installation's id on the push server, made once and kept */
	public static String uid_Produce(Context context) {
		// The id lives in the preferences file "push udid" under the key "udid". It survives app
		// restarts and is lost only when the app's data is cleared.
		SharedPreferences pref = context.getSharedPreferences("push udid", Context.MODE_PRIVATE);
		String udid = pref.getString("udid", null);
		if (udid == null) {
			// A UUID is 36 characters, including 4 dashes. With the dashes removed it is 32 hex
			// characters.
			udid = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is on disk before the first request that
			// sends it.
			pref.edit().putString("udid", udid).commit();
		}
		return udid;
	}

	public static String get_language() {
		// For example, Locale.toString gives "en_US", and it stays "en_US" because URL encoding
		// leaves underscores alone.
		return encode(Locale.getDefault().toString());
	}

	public static String get_osver() {
		return encode(Build.VERSION.RELEASE);
	}

	public static String get_appver(Context context) {
		try {
			return encode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name gives an empty value instead of an exception.
			return "";
		}
	}

	public static String get_model() {
		return encode(Build.MODEL);
	}

	/** The values go into a URL as they are, so they are URL-encoded here. */
	private static String encode(String value) {
		try {
			// A null value becomes "", because URLEncoder does not accept null. A space becomes
			// "+", so a model "Pixel 7" is sent as "Pixel+7".
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
