package com.tutk.P2PCam264.DELUX;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.tutk.IOTC.CameraSim;
import com.wwm.nightowlx.server.CloudServer;
import com.wwm.nightowlx.server.PushServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the replacement cloud and push servers on this machine, the simulated cameras reset,
 * a signed-in account, a wait that lets the app's threads and main looper run, and the media store.
 */
public final class TestEnv {

	public static final String EMAIL = "owner@example.com";
	public static final String PASSWORD = "secret1";
	public static final String CAM = "NWCAM1AAAAAAAAAAA111";
	public static final String DVR = "NWDVR4BBBBBBBBBBB222";

	public static CloudServer cloud;
	public static PushServer push;

	private TestEnv() {
	}

	/** Starts both servers on free ports, points the app at them and resets the cameras. */
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, so tests never collide on a fixed one.
		cloud = CloudServer.start(0);
		push = PushServer.start(0);
		// The app reads these properties to reach the replacement servers instead of the public
		// ones.
		System.setProperty("cloud.server", "http://localhost:" + cloud.getPort());
		System.setProperty("push.server", "http://localhost:" + push.getPort());
		CameraSim.reset();
		// These lists are static, so devices from a previous test would otherwise still be there.
		MainActivity.CameraList.clear();
		MainActivity.DeviceList.clear();
	}

	public static void stop() {
		// the app's one-minute background disconnect must not reach a later test's cameras
		((Timer) ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "timer")).cancel();
		// Cameras are reset before the servers stop, so the next test starts with fresh
		// simulators.
		CameraSim.reset();
		MainActivity.CameraList.clear();
		MainActivity.DeviceList.clear();
		cloud.stop();
		push.stop();
	}

	/** An activated account holding the IP camera, stored as the app's saved sign-in. */
	public static void signedInWithCamera() {
		cloud.addAccount(EMAIL, PASSWORD, true);
		cloud.addDevice(EMAIL, "Front door", CAM, "admin", "123456");
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("Login Email", Context.MODE_PRIVATE).edit()
				.putString("email", EMAIL).putString("password", PASSWORD).commit();
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds from the first call, not from the last change.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Work posted to the main looper from the app's threads runs only when the looper is
			// idled here, so this comes before every check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Fails the test with "timed out" once the deadline has passed and the condition still
			// does not hold.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Gives the app's background threads time to run between checks.
			Thread.sleep(20);
		}
	}

	/** The phone's media store, as a device gives it to this app: it takes the file's path. */
	public static void acceptMediaStorePaths() {
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				// A null cursor: anything read back from the store finds nothing.
				return null;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				// Every insert answers row 1 under the URI it was given.
				return Uri.withAppendedPath(uri, "1");
			}

			public int delete(Uri uri, String where, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String where, String[] args) {
				return 0;
			}
		});
	}
}
