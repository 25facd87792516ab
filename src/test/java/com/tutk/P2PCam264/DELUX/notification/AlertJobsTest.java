/*
 * Robolectric tests of alert settings, checked against TestEnv's fake push server and the
 * simulated cameras. startMain waits until the device list has loaded, the first camera has sent
 * its channel names and this phone's udid has registered as a push client. A camera's alerts reach
 * the phone only while its uid is mapped to that udid, and mapped reads this. Whether a whole
 * camera is on is kept in the "Notification_" preferences for the account's email. Per-channel
 * switches live on the camera, in the simulator's alarmPush array. openAlerts opens the alerts
 * screen from the main screen and keeps its intent for handing results back.
 */
package com.tutk.P2PCam264.DELUX.notification;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tutk.IOTC.CameraSim;
import com.tutk.P2PCam264.DELUX.playback.EventSettingActivity;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.DELUX.TestEnv;
import com.tutk.P2PCam264.object.ChannelName;
import com.wwm.nightowlx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import talvevik.DatabaseManager;
import talvevik.ThreadTPNS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alerts on or off per camera and channel; the phone's push registration and mappings. */
@RunWith(RobolectricTestRunner.class)
public class AlertJobsTest {

	/**
	 * The uid of an extra camera. The first test stores it only on the phone; the last test puts
	 * it on the account but it never comes online.
	 */
	private static final String NEW = "NWNEW1CCCCCCCCCCC333";
	private Application app;
	/**
	 * The phone's own id. The push server keys clients and mappings by it.
	 */
	private String udid;
	private Intent alertsIntent;

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		app = RuntimeEnvironment.getApplication();
		// Worked out before the main screen starts, so the waits below can look the client up.
		udid = DatabaseManager.uid_Produce(app);
		TestEnv.signedInWithCamera();
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	/** The main screen once the device list loaded, the first camera sent its channels and the phone registered for push. */
	private MainActivity startMain(final int cameras) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// cameras must equal the account's device count. Only the first camera's channel
				// names are awaited.
				return MainActivity.AllChannelArrayList.size() == cameras
						&& !MainActivity.AllChannelArrayList.get(0).mChannelNameList.isEmpty()
						&& TestEnv.push.getClients().containsKey(udid);
			}
		});
		return main;
	}

	private NotificationActivity openAlerts(MainActivity main) {
		main.findViewById(R.id.btn_alerts).performClick();
		alertsIntent = shadowOf(main).getNextStartedActivity();
		// The button must open the alerts screen and no other.
		assertEquals(NotificationActivity.class.getName(), alertsIntent.getComponent().getClassName());
		return Robolectric.buildActivity(NotificationActivity.class, alertsIntent).setup().get();
	}

	private boolean mapped(String uid) {
		// True when the push server sends this uid's alerts to this phone.
		return TestEnv.push.getMappedUdids(uid).contains(udid);
	}

	@Test
	public void afterTheDeviceListLoadsThePhoneRegistersAndSyncsItsMappings() throws Exception {
		TestEnv.cloud.addDevice(TestEnv.EMAIL, "Shop DVR", TestEnv.DVR, "admin", "admin123");
		// alerts were turned off for the DVR; the new camera was on the account last time and mapped
		app.getSharedPreferences("Notification_" + TestEnv.EMAIL, Context.MODE_PRIVATE).edit()
				.putBoolean(TestEnv.DVR, false).commit();
		// Stored only in the phone's local database, not on the cloud account.
		new DatabaseManager(app).addDevice("Old", NEW, "", "", "admin", "888888", 3, 0);
		// run is called directly, not start, so the mapping exists before the main screen loads.
		new ThreadTPNS(app, NEW, ThreadTPNS.MODE_MAP).run();
		assertTrue(mapped(NEW));

		// Two cameras: the signed-in camera and the DVR added above.
		startMain(2);
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The account camera gets mapped. NEW is no longer on the account, so its mapping
				// is removed.
				return mapped(TestEnv.CAM) && !mapped(NEW);
			}
		});
		Map<String, String> client = TestEnv.push.getClients().get(udid);
		// The registration carries the Firebase token and the platform fields.
		assertEquals(FirebaseInstanceId.getInstance().getToken(), client.get("token"));
		assertEquals("android", client.get("os"));
		assertEquals("2.2.12.3", client.get("appver"));
		// Switched off in the preferences, so the DVR is never mapped.
		assertFalse(mapped(TestEnv.DVR));
	}

	@Test
	public void turnsAlertsOffForOneChannelAndThenForTheWholeCamera() throws Exception {
		TestEnv.cloud.addDevice(TestEnv.EMAIL, "Shop DVR", TestEnv.DVR, "admin", "admin123");
		// Channel 4 starts switched off on the camera itself.
		CameraSim.get(TestEnv.DVR).alarmPush[3] = 0;
		MainActivity main = startMain(2);
		final List<ChannelName> channels = MainActivity.AllChannelArrayList.get(1).mChannelNameList;
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The DVR has to be online with four channels before its switches can be read.
				return channels.size() == 4 && MainActivity.DeviceList.get(1).Online && mapped(TestEnv.DVR);
			}
		});

		NotificationActivity alerts = openAlerts(main);
		// the camera's switches are read back: channel 4 off
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return channels.get(0).select && !channels.get(3).select;
			}
		});
		ListView devices = (ListView) alerts.findViewById(R.id.listview_device);
		// Row 1 is the DVR; row 0 is the signed-in camera.
		View row = devices.getChildAt(1);
		assertEquals("Shop DVR", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// Tapping the row opens its channel list below it.
		devices.performItemClick(row, 1, 1);
		final ListView channelList = (ListView) row.findViewById(R.id.listview_channel);
		assertEquals(View.VISIBLE, channelList.getVisibility());
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return channelList.getChildCount() == 4;
			}
		});
		assertEquals("CH2", ((TextView) channelList.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
		// Switching off CH2 is written to the camera, at index 1 of alarmPush.
		channelList.getChildAt(1).findViewById(R.id.btn_switch).performClick();
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CameraSim.get(TestEnv.DVR).alarmPush[1] == 0;
			}
		});
		// Channels 1 and 3 are still on, 2 was just turned off and 4 was off from the start. Only
		// the first four entries are compared.
		assertArrayEquals(new byte[] {1, 0, 1, 0}, Arrays.copyOf(CameraSim.get(TestEnv.DVR).alarmPush, 4));

		// the camera's switch: the phone stops getting its alerts, and the screen closes the channels
		row.findViewById(R.id.btn_switch).performClick();
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !mapped(TestEnv.DVR);
			}
		});
		assertEquals(View.GONE, channelList.getVisibility());
		// The default is true, so false here proves the switch was written.
		assertFalse(app.getSharedPreferences("Notification_" + TestEnv.EMAIL, 0).getBoolean(TestEnv.DVR, true));
		// Turning one camera off leaves the other camera's mapping in place.
		assertTrue(mapped(TestEnv.CAM));

		// the events tab closes the screen and the main screen opens the events
		alerts.findViewById(R.id.btn_events).performClick();
		assertTrue(alerts.isFinishing());
		// The alerts screen's result makes the main screen open the events screen.
		shadowOf(main).receiveResult(alertsIntent, shadowOf(alerts).getResultCode(), null);
		assertEquals(EventSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void blockedNotificationsAndRowsThatCannotBeOpened() throws Exception {
		// a camera shared with a guest account and one without Wi-Fi (never connects)
		TestEnv.cloud.addDevice(TestEnv.EMAIL, "Shared", TestEnv.DVR, "guest", "admin123");
		// This camera never connects, so its row reads as offline.
		TestEnv.cloud.addDevice(TestEnv.EMAIL, "New camera", NEW, "admin", "888888");
		AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		// Blocking the notification op makes the alerts screen open with a dialog saying
		// notifications are off.
		shadowOf(appOps).setMode(11 /* OP_POST_NOTIFICATION */, Process.myUid(), app.getPackageName(),
				AppOpsManager.MODE_IGNORED);
		NotificationActivity alerts = openAlerts(startMain(3));

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(alerts.getString(R.string.tips_notification_title),
				((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		dialog.findViewById(R.id.btn_right).performClick();
		// The dialog's right button opens the app's details page in the system settings.
		Intent settings = shadowOf(alerts).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.wwm.nightowlx", settings.getDataString());

		ListView devices = (ListView) alerts.findViewById(R.id.listview_device);
		// A guest account cannot change alerts, so the tap only shows a toast.
		devices.performItemClick(devices.getChildAt(1), 1, 1);
		assertEquals(alerts.getString(R.string.tips_no_admin), ShadowToast.getTextOfLatestToast());
		devices.performItemClick(devices.getChildAt(2), 2, 2);
		// An offline camera's row shows a toast and keeps its channel list hidden.
		assertEquals(alerts.getString(R.string.tips_device_offline), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, devices.getChildAt(2).findViewById(R.id.listview_channel).getVisibility());
	}
}
