/*
 * Robolectric tests that drive each way of adding a camera through the real screens and then check
 * the list, the local database and the cloud account. The LAN path goes from the main screen's add
 * button to the device list, then to naming, then to login. The QR path and the typed-UID path go
 * through the scanner, and the Wi-Fi path goes on from manual setup into smart config. Robolectric
 * only records the activities each screen starts. So open() builds the next screen from the intent
 * it was started with, and relay() hands each finished child's result back to its parent,
 * innermost first. The helpers store the screens they open in the fields. Later helpers and
 * asserts read those fields, so openAddList, openScanner and login must run before anything that
 * uses list, scanner or naming.
 */
package com.tutk.P2PCam264.DELUX.devicelist;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lib.DevSDK;
import com.tutk.IOTC.CameraSim;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.DELUX.TestEnv;
import com.wwm.nightowlx.R;

import talvevik.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a camera found on the LAN, by QR code, by typed UID, and after smart Wi-Fi config. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraJobsTest {

	/**
	 * The base UID that CameraSim and deviceRows look up. openConfig types it with "01" appended.
	 */
	private static final String NEW = "NWNEW1CCCCCCCCCCC333";

	/**
	 * Set by the helpers as each screen opens: main and list by openAddList, scanner by
	 * openScanner, naming by login. The fields are read afterwards by relay calls and shownName.
	 */
	private MainActivity main;
	private DeviceListActivity list;
	private qr_codeActivity scanner;
	private NameDeviceActivity naming;

	@Before
	public void setUp() throws Exception {
		// Must come first, because TestEnv.cloud is used just below.
		TestEnv.start();
		// These static lists live as long as the JVM, so they are emptied both before and after
		// each test to keep channels from leaking between tests.
		MainActivity.AllChannelArrayList.clear();
		MainActivity.mChannelList.clear();
		TestEnv.cloud.addAccount(TestEnv.EMAIL, TestEnv.PASSWORD, true);
		// Saved credentials for the seeded account, so that the MainActivity built in openAddList
		// opens signed in.
		RuntimeEnvironment.getApplication().getSharedPreferences("Login Email", Context.MODE_PRIVATE).edit()
				.putString("email", TestEnv.EMAIL).putString("password", TestEnv.PASSWORD).commit();
	}

	@After
	public void tearDown() {
		TestEnv.stop();
		MainActivity.AllChannelArrayList.clear();
		MainActivity.mChannelList.clear();
	}

	/** The signed-in main screen (account without cameras), its add button, the LAN search done. */
	private void openAddList() throws Exception {
		// setup() runs create, start and resume, so the layout and its click handlers exist before
		// the click.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_add_dev).performClick();
		list = open(main, DeviceListActivity.class);
		// The search is asynchronous, so the test polls until the adapter holds exactly one found
		// camera.
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) list.findViewById(R.id.list_device)).getAdapter().getCount() == 2; // + footer
			}
		});
		// Runs the posted main-thread work so the adapter's data is settled before populateItems
		// lays out the rows that getChildAt reads.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((ListView) list.findViewById(R.id.list_device)).populateItems();
	}

	/** The QR scanner, from the add list's footer button. */
	private qr_codeActivity openScanner() throws Exception {
		openAddList();
		// Granted before the footer click, since the scanner that opens uses the device camera
		// (qr.camera below).
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		list.findViewById(R.id.btn_devices_qrcode).performClick();
		scanner = open(list, qr_codeActivity.class);
		return scanner;
	}

	/** The typed-UID screen, from the scanner's button. */
	private ManualSetupActivity openManualSetup() throws Exception {
		openScanner().findViewById(R.id.btn_qr_manual).performClick();
		return open(scanner, ManualSetupActivity.class);
	}

	/**
	 * Consumes the intent that from started most recently and asserts it targets next. It then
	 * builds next with that same intent, so its extras reach the new screen. It fails if from
	 * started nothing.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> next) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(next, intent).setup().get();
	}

	/** Hands the finished child's result to the screen that started it. */
	private static void relay(Activity parent, Activity child) {
		// Robolectric does not return results between activities on its own, so the child must
		// already have finished and set its result. Its own launch intent is passed so the parent
		// can match the request it made.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Names the camera on the NameDeviceActivity parent opened and logs in on the next screen. */
	private DeviceLoginActivity login(Activity parent, String name, String password) {
		// Does not wait for the login to complete, so callers can still inspect the error dialogs
		// shown on the returned screen.
		naming = open(parent, NameDeviceActivity.class);
		type(naming, R.id.edt_name, name);
		naming.findViewById(R.id.iv_name_done).performClick();
		DeviceLoginActivity login = open(naming, DeviceLoginActivity.class);
		type(login, R.id.edt_password, password);
		login.findViewById(R.id.iv_device_login_done).performClick();
		return login;
	}

	/** login(), then the added camera goes back up to parent. */
	private void add(Activity parent, String name, String password) throws Exception {
		final DeviceLoginActivity login = login(parent, name, password);
		// Login completes asynchronously, so this polls until the screen finishes before its
		// result is read.
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// Results are passed up one level at a time: login to naming, then naming to parent.
		relay(naming, login);
		relay(parent, naming);
	}

	/** The new camera's UID typed, then its smart Wi-Fi screen, the phone on the home Wi-Fi. */
	private static ConfigWifiActivity openConfig(ManualSetupActivity manual) {
		type(manual, R.id.edt_serial_number, NEW + "01");
		manual.findViewById(R.id.iv_manual_done).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.text_up).performClick(); // smart config
		// Built without setup(), so the WifiManager shadow can be stubbed before onCreate runs.
		// The activity instance from get() already serves getSystemService.
		ActivityController<ConfigWifiActivity> controller = Robolectric.buildActivity(ConfigWifiActivity.class,
				shadowOf(manual).getNextStartedActivity());
		WifiManager wifi = (WifiManager) controller.get().getSystemService(Context.WIFI_SERVICE);
		WifiInfo connection = ShadowWifiInfo.newInstance();
		shadowOf(connection).setSSID("HomeNet");
		shadowOf(wifi).setConnectionInfo(connection);
		// One WPA2 scan result with the same SSID as the connection. The DHCP info is blank.
		ScanResult home = new ScanResult();
		home.SSID = "HomeNet";
		home.capabilities = "[WPA2-PSK-CCMP][ESS]";
		shadowOf(wifi).setScanResults(Collections.singletonList(home));
		shadowOf(wifi).setDhcpInfo(new DhcpInfo());
		return controller.setup().get();
	}

	private static void waitForNext(final Activity activity) throws Exception {
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so a later open() on the same activity can still
				// take it.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
	}

	private static int deviceRows(String uid) {
		// Opens and closes its own handle on each call, so it reads what the app has committed so
		// far.
		SQLiteDatabase db = new DatabaseManager(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT dev_nickname FROM device WHERE dev_uid = ?", new String[]{uid});
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	private static void waitForDialog(int id) throws Exception {
		final String text = RuntimeEnvironment.getApplication().getString(id);
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Matches only when the latest dialog is showing and its txt_content has exactly
				// the text resolved from the string id.
				TextView t = d == null ? null : (TextView) d.findViewById(R.id.txt_content);
				return t != null && d.isShowing() && text.equals(t.getText().toString());
			}
		});
	}

	/** The name the list shows at pos, once the added camera (the only one) is online. */
	private String shownName(int pos) throws Exception {
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An empty list also ends the wait, so shownName can be used before anything has
				// been added.
				return MainActivity.DeviceList.isEmpty() || MainActivity.DeviceList.get(0).Online;
			}
		});
		ListView view = (ListView) list.findViewById(R.id.list_device);
		// Lays out the rows again so getChildAt(pos) reflects the current adapter data.
		shadowOf(view).populateItems();
		return ((TextView) view.getChildAt(pos).findViewById(R.id.btn_dev)).getText().toString();
	}

	/** The list shows the camera under its name, the database and the account hold it. */
	private void assertAdded(String name, String uid) throws Exception {
		// Checks all three stores: row 0 of the list, exactly one database row, and the account's
		// first cloud device with both its UID and its name.
		assertEquals(name, shownName(0));
		assertEquals(1, deviceRows(uid));
		assertEquals(uid, TestEnv.cloud.getAccount(TestEnv.EMAIL).devices.get(0).uid);
		assertEquals(name, TestEnv.cloud.getAccount(TestEnv.EMAIL).devices.get(0).name);
	}

	@Test
	public void lanCameraIsAddedAndItsChannelShownOnTheMainScreen() throws Exception {
		openAddList();
		ListView listView = (ListView) list.findViewById(R.id.list_device);
		// Before adding, row 0 is the found camera: the new-device label as its name and its UID
		// as the note.
		assertEquals(list.getString(R.string.txt_new_dev), shownName(0));
		assertEquals(TestEnv.CAM, ((TextView) listView.getChildAt(0).findViewById(R.id.txt_note)).getText().toString());

		// Tapping the found camera starts NameDeviceActivity from the list, and add() consumes
		// that intent.
		shadowOf(listView).performItemClick(0);
		add(list, "Porch", "123456");

		assertAdded("Porch", TestEnv.CAM);
		// Registration with the push service happens in the background. It is checked against this
		// phone's id from uid_Produce.
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestEnv.push.getMappedUdids(TestEnv.CAM).size() == 1;
			}
		});
		assertTrue(TestEnv.push.getMappedUdids(TestEnv.CAM).contains(DatabaseManager.uid_Produce(main)));

		// A tap on the now-added row finishes the list with a result. Relaying it makes the main
		// screen show that camera's single channel under its name.
		shadowOf(listView).performItemClick(0);
		relay(main, list);
		assertEquals(View.VISIBLE, main.findViewById(R.id.devLayout).getVisibility());
		assertEquals(1, MainActivity.mChannelList.size());
		assertEquals(TestEnv.CAM, MainActivity.mChannelList.get(0).getUID());
		assertEquals("Porch", ((TextView) main.findViewById(R.id.txt_favorite)).getText().toString());
	}

	@Test
	public void cameraIsAddedFromItsQrCode() throws Exception {
		qr_codeActivity qr = openScanner();
		android.hardware.Camera.Size size = qr.camera.getParameters().getPreviewSize();
		// The QR code is rendered at the full preview size, so each pixel of the frame maps to one
		// matrix cell.
		BitMatrix code = new QRCodeWriter().encode(TestEnv.DVR, BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21 holds a full-size Y plane followed by interleaved V/U at quarter resolution. At
		// 640x480 that is 307200 + 153600 = 460800 bytes. The 128 fill leaves the chroma neutral.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Only the luma plane is written: 0 for a dark module, 255 for a light one.
				nv21[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		// One preview frame is delivered. The scanner is expected to decode it and start naming,
		// which add() asserts through open().
		shadowOf(qr.camera).invokePreviewCallback(nv21);
		add(qr, "Shop", "admin123");
		// The scanner is the screen that started naming, so it is the parent in add(). The
		// scanner's own result then goes up to the list.
		relay(list, qr);

		assertAdded("Shop", TestEnv.DVR);
	}

	@Test
	public void cameraIsAddedByTypingItsUid() throws Exception {
		ManualSetupActivity manual = openManualSetup();
		type(manual, R.id.edt_serial_number, TestEnv.DVR);
		manual.findViewById(R.id.iv_manual_done).performClick();
		add(manual, "Shop", "admin123");
		// Manual setup was opened from the scanner and the scanner from the list, so two more
		// levels are unwound.
		relay(scanner, manual);
		relay(list, scanner);

		assertAdded("Shop", TestEnv.DVR);
	}

	@Test
	public void newCameraIsPutOnTheHomeWifiThenAdded() throws Exception {
		ManualSetupActivity manual = openManualSetup();
		final ConfigWifiActivity config = openConfig(manual);
		// Shows the SSID taken from the stubbed connection.
		assertEquals("HomeNet", ((TextView) config.findViewById(R.id.tvSSID)).getText().toString());

		type(config, R.id.edtWifiPWD, "wifi-pass");
		config.findViewById(R.id.bar_right_btn).performClick();
		// The next activity is started only after the camera has been configured, so by then
		// CameraSim holds the SSID and password that were sent.
		waitForNext(config);
		assertEquals("HomeNet", CameraSim.get(NEW).wifiSsid);
		assertEquals("wifi-pass", CameraSim.get(NEW).wifiPassword);

		add(config, "Garden", "888888");
		relay(manual, config);
		relay(scanner, manual);
		relay(list, scanner);
		assertAdded("Garden", NEW);
	}

	@Test
	public void pairingCanBeTriedAgainAfterAFailureOrAfterBackingOutOfTheName() throws Exception {
		ConfigWifiActivity config = openConfig(openManualSetup());
		type(config, R.id.edtWifiPWD, "wifi-pass");
		// With the camera offline, the first attempt cannot find it on the network.
		CameraSim.setOnline(NEW, false); // not powered on yet
		config.findViewById(R.id.bar_right_btn).performClick();
		// Calling the SDK's result callback directly makes the attempt fail without waiting out
		// its timer.
		DevSDK.OnFunOnWifiConfigResult(0, null); // the Wi-Fi library gives up at once
		waitForDialog(R.string.txt_add_ipc_fail);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick(); // try again

		// The fake clock is moved 30 s before the second attempt and 80 s after it. This checks
		// that the first attempt's timer does not cut the new attempt short.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		config.findViewById(R.id.bar_right_btn).performClick();
		ShadowLooper.idleMainLooper(80, TimeUnit.SECONDS); // past the first attempt's deadline
		CameraSim.setOnline(NEW, true);
		waitForNext(config);
		naming = open(config, NameDeviceActivity.class);

		// Backing out of naming returns to config. A third send must lead to naming again, and the
		// finished flow must leave a single database row for NEW.
		naming.findViewById(R.id.iv_name_close).performClick();
		relay(config, naming);
		config.findViewById(R.id.bar_right_btn).performClick();
		waitForNext(config);
		add(config, "Garden", "888888");
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(1, deviceRows(NEW));
	}

	@Test
	public void nameAndLoginErrorsAreShown() throws Exception {
		openAddList();
		shadowOf((ListView) list.findViewById(R.id.list_device)).performItemClick(0);
		naming = open(list, NameDeviceActivity.class);
		// An empty name is refused with a dialog and the screen stays open.
		naming.findViewById(R.id.iv_name_done).performClick();
		waitForDialog(R.string.txt_none_name);

		type(naming, R.id.edt_name, "Porch");
		naming.findViewById(R.id.iv_name_done).performClick();
		DeviceLoginActivity login = open(naming, DeviceLoginActivity.class);
		// The login errors are checked in order: empty user name, empty password, then a password
		// the camera rejects.
		type(login, R.id.edt_name, "");
		login.findViewById(R.id.iv_device_login_done).performClick();
		waitForDialog(R.string.txt_none_userName);
		type(login, R.id.edt_name, "admin");
		login.findViewById(R.id.iv_device_login_done).performClick();
		waitForDialog(R.string.txt_none_password);
		type(login, R.id.edt_password, "wrong");
		login.findViewById(R.id.iv_device_login_done).performClick();
		waitForDialog(R.string.tips_pws_not_correct);

		// meanwhile the camera was added to the account from another phone
		TestEnv.cloud.addDevice(TestEnv.EMAIL, "Porch", TestEnv.CAM, "admin", "123456");
		// The correct password now meets a device already in the account. The screen stays open,
		// and neither the database nor the push service records the camera.
		type(login, R.id.edt_password, "123456");
		login.findViewById(R.id.iv_device_login_done).performClick();
		waitForDialog(R.string.txt_device_already_add);
		assertFalse(login.isFinishing());
		assertEquals(0, deviceRows(TestEnv.CAM));
		assertTrue(TestEnv.push.getMappedUdids(TestEnv.CAM).isEmpty());
	}

	@Test
	public void uidErrorsAreShown() throws Exception {
		ManualSetupActivity manual = openManualSetup();
		// Done with an empty serial field.
		manual.findViewById(R.id.iv_manual_done).performClick();
		waitForDialog(R.string.tips_dev_uid_character);

		type(manual, R.id.edt_serial_number, "NWXXXXXXXXXXXXXXX999");
		manual.findViewById(R.id.iv_manual_done).performClick();
		// A UID that CameraSim does not know gets through naming and is rejected only at login.
		// The account stays empty.
		DeviceLoginActivity login = login(manual, "Attic", "123456");
		waitForDialog(R.string.tips_check_unknown);
		assertFalse(login.isFinishing());
		assertTrue(TestEnv.cloud.getAccount(TestEnv.EMAIL).devices.isEmpty());
	}
}
