/*
 * Robolectric tests for managing a camera already on the account: its status in the device list,
 * rename, remove, password change, motion sensitivity and device info. Public static helpers
 * handle the navigation. startMain builds a signed-in main screen and waits for every device to
 * settle. openDeviceList and openDetails open the following screens from the intents recorded by
 * their shadows. dialogText and confirmDialog read and answer the latest alert. Each test checks
 * the effect in CameraSim, the cloud account, the SQLite table or the static MainActivity lists.
 * Results are relayed by hand with receiveResult, because Robolectric does not pass results
 * between activities.
 */
package com.tutk.P2PCam264.DELUX.devicelist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.CameraSim;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.DELUX.TestEnv;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.wwm.nightowlx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import talvevik.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device list, renaming, removing, the camera password, motion sensitivity, device info. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobsTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		// The asserts below expect the account's first device to be TestEnv.CAM, named "Front
		// door", with password "123456".
		TestEnv.signedInWithCamera();
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	/** Opens the main screen and waits until each of the account's devices has connected or failed. */
	public static MainActivity startMain(final int devices) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until DeviceList has exactly the given count. Each device must either show
				// the disconnect status or be online with at least one supported stream from its
				// camera. In the first test, CAM has no network and ends as disconnect, while the
				// DVR comes online.
				if (MainActivity.DeviceList.size() != devices) {
					return false;
				}
				for (int i = 0; i < devices; i++) {
					DeviceInfo device = MainActivity.DeviceList.get(i);
					boolean failed = main.getString(R.string.connstus_disconnect).equals(device.Status);
					if (!failed && !(device.Online && MainActivity.CameraList.get(i).getSupportedStream().length > 0)) {
						return false;
					}
				}
				return true;
			}
		});
		return main;
	}

	/** The drawer's device button. */
	public static DeviceListActivity openDeviceList(MainActivity main) {
		main.findViewById(R.id.btn_device).performClick();
		// The device list is started for a result, so only its intent is taken from the shadow.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
	}

	/** Device list in edit mode, tap the device: its details, once the camera has sent its settings. */
	public static DeviceDetailsActivity openDetails(DeviceListActivity list, int pos) throws Exception {
		// Edit mode is switched on first. Without it, tapping a row finishes the list and picks
		// that device for the main screen, as the first test shows.
		list.findViewById(R.id.iv_devices_edit).performClick();
		ListView rows = (ListView) list.findViewById(R.id.list_device);
		rows.performItemClick(null, pos, pos);
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		final DeviceDetailsActivity details = Robolectric.buildActivity(DeviceDetailsActivity.class, intent).setup().get();
		// Both fields fill only after the camera has answered, so their text marks that its
		// settings have arrived.
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(details, R.id.txt_motion).length() > 0 && text(details, R.id.tv_record).length() > 0;
			}
		});
		return details;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The message of the latest dialog if it is a showing CustomedAlertDialog, else null. */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView content = dialog == null ? null : (TextView) dialog.findViewById(R.id.txt_content);
		// Returns null when there is no dialog, the dialog has no txt_content, or it is not
		// showing. Callers can then compare the result with equals without a null check.
		return content == null || !dialog.isShowing() ? null : content.getText().toString();
	}

	/** The right-hand (or only) button of the latest CustomedAlertDialog. */
	public static void confirmDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Two-button dialogs have btn_right; one-button dialogs have only btn_single.
		View ok = dialog.findViewById(R.id.btn_right);
		(ok != null ? ok : dialog.findViewById(R.id.btn_single)).performClick();
	}

	/** The nicknames of the camera's rows in table device. */
	private static List<String> deviceRows(Context context) {
		// Returns every nickname stored for TestEnv.CAM, so a rename can be checked to leave
		// exactly one row holding the new name.
		SQLiteDatabase db = new DatabaseManager(context).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT dev_nickname FROM device WHERE dev_uid = ?", new String[] { TestEnv.CAM });
		List<String> names = new ArrayList<String>();
		while (cursor.moveToNext()) {
			names.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return names;
	}

	@Test
	public void deviceListShowsEachCamerasStatusAndPutsOneDevicesChannelsOnTheMainScreen() throws Exception {
		TestEnv.cloud.addDevice(TestEnv.EMAIL, "Shop DVR", TestEnv.DVR, "admin", "admin123");
		CameraSim.get(TestEnv.CAM).network = "none"; // the camera lost its Wi-Fi
		MainActivity main = startMain(2);

		DeviceListActivity list = openDeviceList(main);
		final String failed = main.getString(R.string.connstus_disconnect);
		// Opening the list starts a new connection attempt for the camera. The test waits until
		// that attempt ends in the disconnect status.
		TestEnv.waitFor(new Callable<Boolean>() { // the list tries the camera again
			public Boolean call() {
				return failed.equals(MainActivity.DeviceList.get(0).Status);
			}
		});
		ListView rows = (ListView) list.findViewById(R.id.list_device);
		// getView builds the rows directly from the adapter without laying out the ListView.
		View camRow = rows.getAdapter().getView(0, null, rows);
		View dvrRow = rows.getAdapter().getView(1, null, rows);
		assertEquals("Front door", ((TextView) camRow.findViewById(R.id.btn_dev)).getText().toString());
		assertEquals(failed, ((TextView) camRow.findViewById(R.id.txt_status)).getText().toString());
		assertEquals("Shop DVR", ((TextView) dvrRow.findViewById(R.id.btn_dev)).getText().toString());
		// The note shows the DVR's channel count, and the main screen later holds 4 channels.
		assertEquals("4" + main.getString(R.string.txt_channel_dvr), ((TextView) dvrRow.findViewById(R.id.txt_note)).getText().toString());
		assertEquals(main.getString(R.string.connstus_connected), ((TextView) dvrRow.findViewById(R.id.txt_status)).getText().toString());

		// Outside edit mode, a tap finishes the list with a result code and no data intent.
		rows.performItemClick(dvrRow, 1, 1);
		assertTrue(list.isFinishing());
		shadowOf(main).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), null);

		assertEquals(4, MainActivity.mChannelList.size());
		// The DVR's channels fill the main screen's channel list, including index 3.
		assertEquals(TestEnv.DVR, MainActivity.mChannelList.get(3).getUID());
		assertEquals("Shop DVR", text(main, R.id.txt_favorite));
		assertEquals(View.GONE, main.findViewById(R.id.nonDevLayout).getVisibility());
	}

	@Test
	public void renameDeviceOnTheServerAndInTheDatabase() throws Exception {
		MainActivity main = startMain(1);
		final DeviceDetailsActivity details = openDetails(openDeviceList(main), 0);
		((EditText) details.findViewById(R.id.edt_name)).setText("Back door");
		details.findViewById(R.id.iv_detail_done).performClick();
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return details.isFinishing();
			}
		});

		// The rename must reach the server, the in-memory device list and the database.
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		assertEquals("Back door", TestEnv.cloud.getAccount(TestEnv.EMAIL).devices.get(0).name);
		assertEquals("Back door", MainActivity.DeviceList.get(0).NickName);
		assertEquals(Arrays.asList("Back door"), deviceRows(main));
	}

	@Test
	public void removeDeviceFromAccountPushServerDatabaseAndMainScreen() throws Exception {
		// the camera's channel was chosen for the main screen earlier
		new DatabaseManager(RuntimeEnvironment.getApplication()).addChannel(TestEnv.CAM, "channel 1", 0, 0);
		// With the stored channel and these preferences, the main screen starts showing the device
		// layout rather than the empty one.
		RuntimeEnvironment.getApplication().getSharedPreferences("channelinfo pref", 0).edit()
				.putBoolean("first", false).putString("name", "Front door").commit();
		MainActivity main = startMain(1);
		assertEquals(View.GONE, main.findViewById(R.id.nonDevLayout).getVisibility());
		// The test waits for push registration first, so the later emptiness check shows that
		// removal undid it.
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestEnv.push.getMappedUdids(TestEnv.CAM).size() == 1;
			}
		});

		DeviceListActivity list = openDeviceList(main);
		DeviceDetailsActivity details = openDetails(list, 0);
		details.findViewById(R.id.btn_device_detail_remove).performClick();
		assertEquals(main.getString(R.string.txt_remove_device_really), dialogText());
		// Confirming finishes the details screen. Its result is then relayed to the list, which
		// carries out the removal.
		confirmDialog();
		shadowOf(list).receiveResult(details.getIntent(), shadowOf(details).getResultCode(),
				shadowOf(details).getResultIntent());
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestEnv.cloud.getAccount(TestEnv.EMAIL).devices.isEmpty()
						&& TestEnv.push.getMappedUdids(TestEnv.CAM).isEmpty();
			}
		});
		assertTrue(MainActivity.DeviceList.isEmpty() && MainActivity.CameraList.isEmpty());
		assertTrue(deviceRows(main).isEmpty());

		list.findViewById(R.id.iv_devices_close).performClick();
		// Closing the list sends its result to main. With no devices left, the channels are gone
		// and the empty layout shows again.
		shadowOf(main).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), null);
		assertTrue(MainActivity.mChannelList.isEmpty());
		assertEquals(View.VISIBLE, main.findViewById(R.id.nonDevLayout).getVisibility());
	}

	private static ModifyDevicePasswordActivity openPasswordChange() throws Exception {
		// Builds a fresh main screen for each call, so each password test starts connected with
		// password "123456".
		DeviceDetailsActivity details = openDetails(openDeviceList(startMain(1)), 0);
		details.findViewById(R.id.btn_password).performClick();
		return Robolectric.buildActivity(ModifyDevicePasswordActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
	}

	private static void submitPasswords(Activity modify, String old, String first, String confirm) {
		((EditText) modify.findViewById(R.id.edt_password)).setText(old);
		((EditText) modify.findViewById(R.id.edt_password_new)).setText(first);
		((EditText) modify.findViewById(R.id.edt_password_confirm)).setText(confirm);
		// Old, new and confirmation fields are filled before a single Done tap.
		modify.findViewById(R.id.iv_device_change_done).performClick();
	}

	@Test
	public void changeCameraPasswordOnCameraAndServerThenReconnectWithIt() throws Exception {
		final ModifyDevicePasswordActivity modify = openPasswordChange();
		submitPasswords(modify, "123456", "654321", "654321");
		// The wait ends only when the success dialog is shown and channel 0 has reconnected, which
		// proves the new password works for login.
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return modify.getString(R.string.tips_modify_security_code_ok).equals(dialogText())
						&& MainActivity.CameraList.get(0).isChannelConnected(0); // logged in again with the new one
			}
		});
		confirmDialog();
		assertTrue(modify.isFinishing());

		// The new password must appear in all three places: the simulated camera, the cloud record
		// and the live Camera object.
		assertEquals("654321", CameraSim.get(TestEnv.CAM).password);
		assertEquals("654321", TestEnv.cloud.getAccount(TestEnv.EMAIL).devices.get(0).password);
		assertEquals("654321", MainActivity.CameraList.get(0).getPassword());
	}

	/** Waits until the latest dialog shows the text and the camera is logged in (again). */
	private static void waitForDialog(final String text) throws Exception {
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Also requires channel 0 to be connected, so a dialog shown while the camera is
				// still reconnecting does not end the wait.
				return text.equals(dialogText()) && MainActivity.CameraList.get(0).isChannelConnected(0);
			}
		});
	}

	private static void pressBack(Activity activity) {
		// Both key events are sent because the back action is handled on key up, after a tracked
		// key down.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void passwordRefusedByTheCameraEndsTheWait() throws Exception {
		ModifyDevicePasswordActivity modify = openPasswordChange();
		// The old password the test submits now no longer matches the camera, so the change fails.
		CameraSim.get(TestEnv.CAM).password = "999999"; // changed from another phone meanwhile
		submitPasswords(modify, "123456", "654321", "654321");
		waitForDialog(modify.getString(R.string.tips_change_psd_failed));
		confirmDialog();
		pressBack(modify);
		assertTrue(modify.isFinishing());
	}

	@Test
	public void passwordTakenByTheCameraButNotByTheAccountIsTold() throws Exception {
		ModifyDevicePasswordActivity modify = openPasswordChange();
		// With no cloud record left, the camera accepts the change but the account update fails.
		// The camera therefore keeps 654321.
		TestEnv.cloud.getAccount(TestEnv.EMAIL).devices.clear(); // removed from the account on another phone
		submitPasswords(modify, "123456", "654321", "654321");
		waitForDialog(modify.getString(R.string.tips_change_psd_account_failed));
		confirmDialog();
		pressBack(modify);
		assertTrue(modify.isFinishing());
		assertEquals("654321", CameraSim.get(TestEnv.CAM).password);
	}

	/** Done tapped once or more, then the success dialog left open past the minute a change may take. */
	private static void changePasswordAndWaitPastTheTimeout(int taps) throws Exception {
		ModifyDevicePasswordActivity modify = openPasswordChange();
		submitPasswords(modify, "123456", "654321", "654321");
		for (int i = 1; i < taps; i++) {
			modify.findViewById(R.id.iv_device_change_done).performClick(); // the camera refuses these
		}
		String changed = modify.getString(R.string.tips_modify_security_code_ok);
		waitForDialog(changed);
		// The clock is real wall time: the main looper is drained every 100 ms for 62 s, so any
		// task delayed by up to a minute would have run. Each of these tests takes over a minute.
		long end = System.currentTimeMillis() + 62000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals(changed, dialogText()); // no timeout came
		assertEquals("654321", TestEnv.cloud.getAccount(TestEnv.EMAIL).devices.get(0).password);
	}

	@Test
	public void passwordChangedLeavesNoTimeoutBehind() throws Exception {
		changePasswordAndWaitPastTheTimeout(1);
	}

	@Test
	public void passwordChangedByADoubleTapLeavesNoTimeoutBehind() throws Exception {
		changePasswordAndWaitPastTheTimeout(2);
	}

	@Test
	public void passwordChangeRefusesWrongOldPasswordAndMismatchedNewOnes() throws Exception {
		ModifyDevicePasswordActivity modify = openPasswordChange();
		// Both refusals are asserted at once with no waiting, so they are shown straight after
		// Done. The camera password stays unchanged.
		submitPasswords(modify, "111111", "654321", "654321");
		assertEquals(modify.getString(R.string.tips_old_password_is_wrong), dialogText());
		submitPasswords(modify, "123456", "654321", "654329");
		assertEquals(modify.getString(R.string.tips_new_passwords_do_not_match), dialogText());
		assertEquals("123456", CameraSim.get(TestEnv.CAM).password);
	}

	@Test
	public void motionSensitivityReadFromAndWrittenToTheCamera() throws Exception {
		DeviceDetailsActivity details = openDetails(openDeviceList(startMain(1)), 0);
		String[] levels = details.getResources().getStringArray(R.array.motion_detection_ignore);
		assertEquals(levels[1], text(details, R.id.txt_motion)); // the camera's 50

		details.findViewById(R.id.layout_detail_motion).performClick();
		Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
		EventMotionSettingActivity motion = Robolectric.buildActivity(EventMotionSettingActivity.class, intent).setup().get();
		motion.findViewById(R.id.layout_device_motion).performClick();
		// The first radio button selects levels[0], which the camera is expected to store as 100.
		ShadowDialog.getLatestDialog().findViewById(R.id.rb_dlg_1).performClick();
		assertEquals(levels[0], text(motion, R.id.btn_sensitivity));
		motion.findViewById(R.id.iv_device_motion_done).performClick();
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CameraSim.get(TestEnv.CAM).motionSensitivity[0] == 100;
			}
		});
		// The motion screen's result is relayed to details, which then shows the new level.
		shadowOf(details).receiveResult(intent, shadowOf(motion).getResultCode(), shadowOf(motion).getResultIntent());
		assertEquals(levels[0], text(details, R.id.txt_motion));
	}

	@Test
	public void closedMotionScreenIsNoLongerHeldByTheCamera() throws Exception {
		DeviceDetailsActivity details = openDetails(openDeviceList(startMain(1)), 0);
		details.findViewById(R.id.layout_detail_motion).performClick();
		ActivityController<EventMotionSettingActivity> controller = Robolectric.buildActivity(
				EventMotionSettingActivity.class, shadowOf(details).getNextStartedActivityForResult().intent).setup();
		EventMotionSettingActivity motion = controller.get();
		motion.findViewById(R.id.iv_device_motion_close).performClick();
		assertTrue(motion.isFinishing());
		// The full pause, stop and destroy sequence runs after the close. The camera's private
		// listener list is then read by reflection to check the screen was removed from it.
		controller.pause().stop().destroy();
		List<?> listeners = ReflectionHelpers.getField(MainActivity.CameraList.get(0), "mListeners");
		assertFalse(listeners.contains(motion));
	}

	@Test
	public void deviceInformationReadFromTheCamera() throws Exception {
		DeviceDetailsActivity details = openDetails(openDeviceList(startMain(1)), 0);
		details.findViewById(R.id.btn_info).performClick();
		final DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The model text arrives last from the camera, so its presence marks the point
				// where the info fields are filled.
				return "IPCAM-1080".equals(text(info, R.id.txtDeviceModel));
			}
		});
		// 30720 MB / 1024 = 30.00 GB. The free space, 30720 - 320 = 30400 MB, is 29.6875 GB, shown
		// rounded to 29.69.
		assertEquals("30.00GB", text(info, R.id.txtStorageTotalSize));
		assertEquals("29.69GB", text(info, R.id.txtStorageFreeSize)); // 30720 MB less 5 events of 64 MB
		assertEquals("1.2.0.3", text(info, R.id.txtDeviceVersion));
	}
}
