/*
 * Drives the app's start under Robolectric: the splash screen is built and the main looper idled
 * two seconds, so its forward to the main screen runs. The main screen is then built from the
 * intent the splash started, and the test polls until the account's one camera has its session
 * connected. Tests keep that main screen's controller in the shared `main` field so they can later
 * pause, stop, restart or destroy it. They read the shared static `MainActivity.CameraList` and
 * `DeviceList` to check connection state. Every test runs between `TestEnv.start()` and
 * `TestEnv.stop()`.
 */
package com.tutk.P2PCam264.DELUX;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tutk.P2PCam264.object.MyCamera;
import talvevik.MyApplication;
import com.wwm.nightowlx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher's splash forwards to the main screen, which connects the account's cameras. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	/**
	 * Checks the splash's version text, lets its delayed forward run, and checks that the next
	 * activity is `MainActivity` and that the splash is finishing. The splash is torn down before
	 * the main screen is built, so only one activity is alive while the cameras connect.
	 */
	private MainActivity startApp() throws Exception {
		ActivityController<SplashScreenActivity> splashController = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		SplashScreenActivity splash = splashController.get();
		assertEquals("2.2.12.3", ((TextView) splash.findViewById(R.id.tvVersion)).getText().toString());
		// Moves the main looper's clock on two seconds so the splash's delayed post runs;
		// otherwise `getNextStartedActivity` finds no started activity.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		splashController.pause().stop().destroy();
		main = Robolectric.buildActivity(MainActivity.class, next).setup();
		waitConnected();
		return main.get();
	}

	/**
	 * Set by `startApp` and kept so a test can drive the main screen's lifecycle after the app is
	 * up.
	 */
	private ActivityController<MainActivity> main;

	/**
	 * Passes only when the list holds exactly one camera and that camera's session is up, so a
	 * second or missing camera also keeps the wait going.
	 */
	private static void waitConnected() throws Exception {
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.CameraList.size() == 1 && MainActivity.CameraList.get(0).isSessionConnected();
			}
		});
	}

	@Test
	public void launcherOpensMainScreenWithTheAccountsCameraConnected() throws Exception {
		TestEnv.signedInWithCamera();
		MainActivity main = startApp();

		MyCamera camera = MainActivity.CameraList.get(0);
		assertEquals(TestEnv.CAM, camera.getUID());
		assertTrue(camera.isSessionConnected());
		assertEquals(main.getString(R.string.connstus_connected), MainActivity.DeviceList.get(0).Status);
		// no channel chosen yet: the screen offers to add some
		assertEquals(View.VISIBLE, main.findViewById(R.id.nonDevLayout).getVisibility());
	}

	@Test
	public void aMinuteInTheBackgroundDisconnectsAndTheNextStartReconnects() throws Exception {
		TestEnv.signedInWithCamera();
		startApp();
		MyCamera camera = MainActivity.CameraList.get(0);
		main.pause().stop();
		// Reads `MyApplication`'s private `task` field by reflection; running the `TimerTask` on
		// the test thread plays out the background minute at once.
		Field task = MyApplication.class.getDeclaredField("task");
		task.setAccessible(true);
		((TimerTask) task.get(RuntimeEnvironment.getApplication())).run(); // the minute is up
		assertFalse(camera.isSessionConnected());

		// The restart and resume bring the main screen back to the foreground, and the test
		// expects this to connect the camera again.
		main.restart().resume();
		waitConnected();
		assertTrue(camera.isSessionConnected());
	}

	@Test
	public void comingBackWhileTheBackgroundDisconnectIsUnderWayReconnects() throws Exception {
		TestEnv.signedInWithCamera();
		startApp();
		final MyCamera camera = MainActivity.CameraList.get(0);
		main.pause().stop();
		Field task = MyApplication.class.getDeclaredField("task");
		task.setAccessible(true);
		// the minute is up and the timer thread's disconnect is under way (held a moment on the camera)
		final CountDownLatch held = new CountDownLatch(1);
		// Takes the camera's monitor and keeps it for 500 ms. The latch makes the test go on only
		// once the lock is really held.
		new Thread(new Runnable() {
			public void run() {
				synchronized (camera) {
					held.countDown();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}).start();
		held.await();
		// Runs the disconnect task on its own thread so it can block on the camera's lock. The
		// loop waits until that thread is `BLOCKED`, so the disconnect is certainly stuck part-way
		// when the screen comes back.
		Thread disconnecting = new Thread((TimerTask) task.get(RuntimeEnvironment.getApplication()));
		disconnecting.start();
		while (disconnecting.getState() != Thread.State.BLOCKED) {
			Thread.sleep(5);
		}

		// The resume happens while the disconnect is still waiting. The join lets the disconnect
		// finish afterwards, and the camera must still end up connected.
		main.restart().resume();
		disconnecting.join();
		waitConnected();
		assertTrue(camera.isSessionConnected());
	}

	@Test
	public void backOnTheMainScreenSavesTheDeviceListAndDisconnects() throws Exception {
		TestEnv.signedInWithCamera();
		MainActivity activity = startApp();
		MyCamera camera = MainActivity.CameraList.get(0);
		// Sends back to the main screen. The activity must finish, and its destroy must disconnect
		// the camera, empty `CameraList` and write the device list to the app file named after the
		// account's email plus `_device_info`.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		main.pause().stop().destroy();

		assertFalse(camera.isSessionConnected());
		assertTrue(MainActivity.CameraList.isEmpty());
		String saved = new String(Files.readAllBytes(activity.getFileStreamPath(TestEnv.EMAIL + "_device_info").toPath()), "UTF-8");
		assertTrue(saved, saved.contains(TestEnv.CAM));
	}

	@Test
	public void withoutAnAccountTheLoginScreenOpens() throws Exception {
		// No `signedInWithCamera` here, so there is no account. The main screen must start the
		// login activity with its "login" extra set to false; the default of true makes a missing
		// extra fail the check.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals("com.tutk.P2PCam264.DELUX.account.LoginActivity", login.getComponent().getClassName());
		assertFalse(login.getBooleanExtra("login", true));
	}
}
