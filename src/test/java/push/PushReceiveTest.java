/*
 * These Robolectric tests check push alerts. setUp adds a DVR to the TestEnv cloud account and
 * runs MainActivity once so the device list is stored. It then destroys the activity and empties
 * the static CameraList and DeviceList, as if the app had been closed. Each test feeds a data()
 * payload to the Firebase or GCM listener service and reads what the shadow NotificationManager
 * holds. It then replays the notification's saved content intent into MainActivity to see which
 * activity starts.
 */
package push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.tutk.P2PCam264.DELUX.LiveViewActivity;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.DELUX.TestEnv;
import com.tutk.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import talvevik.DatabaseManager;
import talvevik.PushListenerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push alert for a known camera becomes a notification that opens the channel's live view. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {

	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestEnv.signedInWithCamera();
		TestEnv.cloud.addDevice(TestEnv.EMAIL, "Shop DVR", TestEnv.DVR, "admin", "admin123");
		// the app was used once: the device list loaded into the DB; then it was closed
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class)).setup();
		// Closes only after both devices are listed and the second is online, so the first run has
		// finished loading the DVR as well as the camera.
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.DeviceList.size() == 2 && MainActivity.DeviceList.get(1).Online;
			}
		});
		main.destroy();
		// The static lists outlive the destroyed activity, so clearing them stops the tests from
		// reading the first run's in-memory devices.
		MainActivity.CameraList.clear();
		MainActivity.DeviceList.clear();
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	/**
	 * A single alert payload; uid may be null, which HashMap accepts, for the case of a message
	 * without a uid.
	 */
	private static Map<String, String> data(String uid) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("uid", uid);
		data.put("alert", "Motion detected");
		data.put("event_type", "1");
		data.put("MSG", "02_20240504102000");
		return data;
	}

	/**
	 * Throws NullPointerException if the notification has no EXTRA_TEXT, so a missing text fails
	 * the test instead of comparing as empty.
	 */
	private String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void anAlertForAKnownCameraIsShownAndOpensThatChannelsLiveView() throws Exception {
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		service.onMessageReceived(new RemoteMessage(data(TestEnv.DVR)));

		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		Notification notification = shown.get(0);
		// Built from the stored device name and the alert: "Shop DVR" + " Warning: " + "Motion
		// detected" + "!".
		assertEquals("Shop DVR Warning: Motion detected!", text(notification));
		assertEquals(Notification.DEFAULT_ALL, notification.defaults);
		assertEquals("PUSH_NOTIFY_ID", notification.getChannelId());

		// the user taps it: the app starts again at the main screen, which goes to the live view
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		// The tap reopens MainActivity rather than the live view, so the live view must be started
		// by MainActivity handling this intent.
		assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
		Intent live = shadowOf(main).getNextStartedActivity();
		assertEquals(LiveViewActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(TestEnv.DVR, live.getStringExtra("dev_uid"));
		assertEquals(2, live.getIntExtra("camera_channel", -1));
		// Must match the password given for the DVR in setUp's addDevice call.
		assertEquals("admin123", live.getStringExtra("view_pwd"));
		assertEquals("Shop DVR", live.getStringExtra("push_device_name"));
		// Starting the live view is not enough; the camera at CameraList index 0 must also reach a
		// connected session.
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.CameraList.get(0).isSessionConnected();
			}
		});
	}

	@Test
	public void anAlertTappedAfterItsCameraLeftTheAccountLeavesTheRunningMainScreenAsItIs() throws Exception {
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data(TestEnv.DVR)));
		Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// the DVR is taken off the account, and the signed-in app runs with the camera alone
		synchronized (TestEnv.cloud) {
			// Index 1 is the DVR added in setUp; the removal holds the cloud object's monitor,
			// which is the lock this block synchronizes on.
			TestEnv.cloud.getAccount(TestEnv.EMAIL).devices.remove(1);
		}
		SPUtil.put(app, "logout", false);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class)).setup();
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.DeviceList.size() == 1 && MainActivity.DeviceList.get(0).UID.equals(TestEnv.CAM);
			}
		});
		// Drops activities started during setup, so the null check below sees only what the
		// replayed tap starts.
		shadowOf(main.get()).clearNextStartedActivities();
		main.newIntent(tapped);
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		// The stale alert must not bring the removed DVR back into the list.
		assertEquals(1, MainActivity.DeviceList.size());
	}

	@Test
	public void theLegacyServiceShowsTheSameAlert() throws Exception {
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : data(TestEnv.CAM).entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}
		// The GCM path gets the same payload as a Bundle, here for the camera named "Front door".
		Robolectric.setupService(PushListenerService.class).onMessageReceived("sender", bundle);

		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Front door Warning: Motion detected!", text(notification));
		Bundle extras = shadowOf(notification.contentIntent).getSavedIntent().getExtras();
		assertEquals("notification", extras.getString("action"));
		assertEquals("02_20240504102000", extras.getString("event"));
	}

	@Test
	public void unknownCamerasAndCamerasWithoutAViewPasswordShowNone() throws Exception {
		// A device stored with an empty password string, for the no-view-password case in the
		// test's name.
		new DatabaseManager(app).addDevice("No password", "NWNEW1CCCCCCCCCCC333", "", "", "admin", null, 3, 0);
		MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
		service.onMessageReceived(new RemoteMessage(data("NWUNKNOWNXXXXXXXX999")));
		service.onMessageReceived(new RemoteMessage(data("NWNEW1CCCCCCCCCCC333")));
		// The null uid is copied into a new HashMap before building the message.
		service.onMessageReceived(new RemoteMessage(new HashMap<String, String>(data(null))));
		Bundle bundle = new Bundle();
		bundle.putString("uid", "NWUNKNOWNXXXXXXXX999");
		// A legacy message carrying only an unknown uid.
		Robolectric.setupService(PushListenerService.class).onMessageReceived("sender", bundle);
		// None of the four deliveries may leave a notification.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}
}
