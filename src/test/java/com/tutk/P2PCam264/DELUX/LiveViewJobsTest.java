/*
 * Runs the full-screen live view against a simulated camera device. The helpers build a signed-in
 * main screen with a saved one-channel grid and tap its tile. They then build `LiveViewActivity`
 * from the intent the main screen started, and they answer runtime permission requests by hand.
 * `waitLive` polls each condition while moving the main looper on in 20 ms steps alongside real
 * time, so the app's delayed posts and its background threads both make progress. The checks read
 * the simulated camera's state, the files in the channel's folder on external storage, and the
 * MediaStore inserts that `ShadowContentResolver` records.
 */
package com.tutk.P2PCam264.DELUX;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraSim;
import com.tutk.IOTC.Monitor;
import com.tutk.P2PCam264.DELUX.playback.EventSettingActivity;
import com.wwm.nightowlx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import push.MyFirebaseMessagingService;
import talvevik.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen live view of one channel and what it does with the simulated camera. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest {

	/**
	 * Set by `mainWithTile`, or by the push test straight from the notification's intent.
	 */
	private MainActivity main;
	/**
	 * Set by `openLive`; kept so a test can take the live view through pause, stop and destroy.
	 */
	private ActivityController<LiveViewActivity> liveController;
	/**
	 * The simulated device behind `TestEnv.CAM`. Its fields (listening, speaking, stream quality,
	 * video mode, brightness, contrast, channel names) are what the tests set up and check.
	 */
	private CameraSim.Device cam;
	/**
	 * The folder `<external storage>/<CAM>/CH1`, where snapshots and recordings are expected to
	 * land.
	 */
	private File channelDir;

	@Before
	public void setUp() throws Exception {
		TestEnv.acceptMediaStorePaths();
		TestEnv.start();
		cam = CameraSim.get(TestEnv.CAM);
		// Storage is mounted, with 1000000 blocks in all, free and available, so the app's
		// free-space check passes. The low-space test registers smaller numbers later.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(storage, 1000000, 1000000, 1000000);
		channelDir = new File(storage, TestEnv.CAM + "/CH1");
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	/** The main screen of a user who earlier put the camera's channel on a one-view grid. */
	private void mainWithTile() throws Exception {
		TestEnv.signedInWithCamera();
		Context app = RuntimeEnvironment.getApplication();
		// Stores channel CH1 of the camera in the app database and presets the grid's preferences.
		// The name "Front door" later shows as the live view's bar title.
		new DatabaseManager(app).addChannel(TestEnv.CAM, "CH1", 0, 0);
		app.getSharedPreferences("channelinfo pref", Context.MODE_PRIVATE).edit().putBoolean("first", false)
				.putString("name", "Front door").putInt("index", 1).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until channel 0 is connected and the grid has a `monitor` view, so a tap on the
		// tile has something to open.
		waitLive(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.CameraList.size() == 1 && MainActivity.CameraList.get(0).isChannelConnected(0)
						&& main.findViewById(R.id.monitor) != null;
			}
		});
	}

	/** Opens the live view the app starts, once its video has come (the first frame asks for the microphone). */
	private LiveViewActivity openLive(final String channelName) throws Exception {
		// The live view comes from the intent the main screen started; the test first checks that
		// this intent really targets `LiveViewActivity`.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LiveViewActivity.class.getName(), intent.getComponent().getClassName());
		liveController = Robolectric.buildActivity(LiveViewActivity.class, intent).setup();
		final LiveViewActivity live = liveController.get();
		// Video has arrived once the live view has asked for a permission and shows the expected
		// channel name.
		waitLive(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(live).getLastRequestedPermission() != null && channelName.equals(text(live, R.id.channel_name));
			}
		});
		return live;
	}

	private LiveViewActivity tapTile() throws Exception {
		mainWithTile();
		main.findViewById(R.id.monitor).performClick();
		return openLive("CH1");
	}

	/** The live view after the user let it use the microphone. */
	private LiveViewActivity liveWithMic() throws Exception {
		LiveViewActivity live = tapTile();
		// The live view asks for the microphone with request code 101; `answer` checks both the
		// permission and the code.
		answer(live, Manifest.permission.RECORD_AUDIO, 101, true);
		return live;
	}

	/** Answers the permission request the activity made last, as the user does in the system dialog. */
	private static void answer(Activity activity, String permission, int code, boolean granted) {
		// Fails if the last request was not for this permission and code. A grant also goes to the
		// shadow application, so later permission checks see it. The activity then gets a single
		// result, granted or denied.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(permission, request.requestedPermissions[0]);
		assertEquals(code, request.requestCode);
		if (granted) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
		}
		activity.onRequestPermissionsResult(code, request.requestedPermissions,
				new int[] { granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
	}

	/** Like TestEnv.waitFor, but the main looper's clock runs with the real one, so delayed posts run. */
	private static void waitLive(Callable<Boolean> condition) throws Exception {
		// Gives up after 20 s of real time. Each round sleeps 20 ms and then moves the looper on
		// by 20 ms, so the two clocks stay roughly in step.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static Callable<Boolean> visible(final View view) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return view.getVisibility() == View.VISIBLE;
			}
		};
	}

	private static void touch(View view, int action, float x) {
		// The event's down and event times are 0, its meta state is 0, and it lands at `x`
		// half-way down the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
	}

	/** Drags a slider's thumb to x and lets go. */
	private static void slide(SeekBar bar, float x) {
		touch(bar, MotionEvent.ACTION_DOWN, x);
		touch(bar, MotionEvent.ACTION_UP, x);
	}

	/** @return the one file of the channel's folder named yyyyMMdd_HHmmss + suffix */
	private String onlyFile(String suffix) {
		// The suffix is a regex, so callers escape the dot. Exactly one match is required, which
		// also fails on leftovers from an earlier save.
		List<String> found = new ArrayList<String>();
		for (String name : channelDir.list()) {
			if (name.matches("\\d{8}_\\d{6}" + suffix)) {
				found.add(new File(channelDir, name).getPath());
			}
		}
		assertEquals(1, found.size());
		return found.get(0);
	}

	private static ShadowContentResolver.InsertStatement lastInsert(Activity activity) {
		// Throws `IndexOutOfBoundsException` when nothing was inserted, which fails the test.
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
		return inserts.get(inserts.size() - 1);
	}

	@Test
	public void tappingATileShowsTheChannelLiveWithItsNames() throws Exception {
		LiveViewActivity live = tapTile();

		// the camera's frames reach the screen's monitor; the names are shown
		final View monitor = live.findViewById(R.id.softMonitor);
		// `getFrame` is private in `Monitor` and is read by reflection; a non-null frame means
		// decoded video reached the view.
		final Method frame = Monitor.class.getDeclaredMethod("getFrame");
		frame.setAccessible(true);
		waitLive(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return frame.invoke(monitor) != null;
			}
		});
		assertEquals(View.VISIBLE, live.findViewById(R.id.softMonitorLayout).getVisibility());
		assertEquals("Front door", text(live, R.id.bar_text));
		assertEquals("CH1", text(live, R.id.txt_name));
		live.findViewById(R.id.ib_liveview_close).performClick();
		assertTrue(live.isFinishing());
	}

	@Test
	public void listensToTheCameraAndTalksBack() throws Exception {
		LiveViewActivity live = liveWithMic();
		// Channel 0 is listened to once the microphone is granted.
		assertTrue(cam.listening.contains(0));

		View talk = live.findViewById(R.id.button_talk);
		// Pressing talk must start speaking on channel 0 and stop listening. After release,
		// speaking ends asynchronously, so the test polls before it expects listening to return.
		// The speaker button then turns listening off.
		touch(talk, MotionEvent.ACTION_DOWN, 1);
		assertTrue(cam.speaking.contains(0));
		assertFalse(cam.listening.contains(0));
		touch(talk, MotionEvent.ACTION_UP, 1);
		waitLive(new Callable<Boolean>() {
			public Boolean call() {
				return cam.speaking.isEmpty();
			}
		});
		assertTrue(cam.listening.contains(0));

		live.findViewById(R.id.button_speaker).performClick();
		assertTrue(cam.listening.isEmpty());
	}

	@Test
	public void snapshotsAreSavedFromTheLiveViewAndTheMainScreen() throws Exception {
		LiveViewActivity live = liveWithMic();
		live.findViewById(R.id.button_snapshot).performClick();
		// A snapshot asks for storage with code 102; a recording uses code 100.
		answer(live, Manifest.permission.WRITE_EXTERNAL_STORAGE, 102, true);
		waitLive(visible(live.findViewById(R.id.layout_save)));
		assertEquals(live.getString(R.string.txt_save_image_tips), text(live, R.id.tv_lv_save));
		String photo = onlyFile("\\.jpg");
		// The photo must be registered as an image whose DATA column is the file's own path.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lastInsert(live).getUri());
		assertEquals(photo, lastInsert(live).getContentValues().getAsString(MediaStore.Images.Media.DATA));
		live.findViewById(R.id.ib_liveview_close).performClick();

		// Deleting the live view's photo first makes the main screen's snapshot the only file in
		// the folder. Storage is already granted, so no request is answered here.
		assertTrue(new File(photo).delete());
		main.findViewById(R.id.bar_snap).performClick();
		waitLive(visible(main.findViewById(R.id.layout_save)));
		waitLive(new Callable<Boolean>() {
			public Boolean call() {
				return channelDir.list().length == 1;
			}
		});
		onlyFile("\\.jpg");
	}

	@Test
	public void recordsLiveVideoAndFindsItInTheLocalRoll() throws Exception {
		LiveViewActivity live = liveWithMic();
		live.findViewById(R.id.button_recording).performClick();
		answer(live, Manifest.permission.WRITE_EXTERNAL_STORAGE, 100, true);
		// The recording file exists once the recording bar shows. A later growth in its length
		// shows frames are being written to it.
		waitLive(visible(live.findViewById(R.id.layoutRecording)));
		final File video = new File(onlyFile("\\.mp4"));
		final long started = video.length();
		waitLive(new Callable<Boolean>() {
			public Boolean call() {
				return video.length() > started;
			}
		});
		live.findViewById(R.id.button_recording).performClick();
		// Runs the posts queued by the stop tap before the screen's views are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, live.findViewById(R.id.layoutRecording).getVisibility());
		assertEquals(View.VISIBLE, live.findViewById(R.id.layout_save).getVisibility());
		assertEquals(live.getString(R.string.txt_save_video_tips), text(live, R.id.tv_lv_save));
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, lastInsert(live).getUri());
		assertEquals(video.getPath(), lastInsert(live).getContentValues().getAsString(MediaStore.Video.Media.DATA));
		// The stop also leaves a thumbnail named like the video, with `.mp4` replaced by
		// `SNAP.jpg`.
		assertTrue(new File(video.getPath().replace(".mp4", "SNAP.jpg")).exists());

		// the roll: playback screen, camera tab, this camera
		live.findViewById(R.id.button_playback).performClick();
		// Playback opens `EventSettingActivity`. Its camera button opens a device dialog, and
		// clicking that dialog's first row loads the static `mMediaFiles` list, which must hold
		// just this video with type 1.
		Intent roll = shadowOf(live).getNextStartedActivity();
		EventSettingActivity events = Robolectric.buildActivity(EventSettingActivity.class, roll).setup().get();
		events.findViewById(R.id.btn_cam).performClick();
		Dialog devices = ShadowDialog.getLatestDialog();
		ListView list = (ListView) devices.findViewById(R.id.listView);
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_device_layout).performClick();
		assertEquals(1, EventSettingActivity.mMediaFiles.size());
		assertEquals(video.getPath(), EventSettingActivity.mMediaFiles.get(0).getPath());
		assertEquals(1, EventSettingActivity.mMediaFiles.get(0).getType());
	}

	@Test
	public void switchesBetweenHdAndSd() throws Exception {
		// The quality is set before the live view opens, so the popup starts with SD in orange.
		// Choosing HD must set quality 0 and show a success toast.
		cam.streamQuality[0] = 1;
		LiveViewActivity live = liveWithMic();
		live.findViewById(R.id.button_streaming).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		int orange = live.getResources().getColor(R.color.color_orange);
		assertEquals(orange, ((TextView) content.findViewById(R.id.text_sd)).getCurrentTextColor());

		content.findViewById(R.id.layout_hd_streaming).performClick();
		assertFalse(popup.isShowing());
		waitLive(new Callable<Boolean>() {
			public Boolean call() {
				return cam.streamQuality[0] == 0 && ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(live.getString(R.string.txt_streaming_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void flipBrightnessAndContrastFromTheTilePopup() throws Exception {
		// Preset camera values: video mode 1, brightness 2 and contrast 4. The sliders show these
		// as 75 and 25, and the flip switch shows as on.
		cam.videoMode[0] = 1;
		cam.brightness[0] = 2;
		cam.contrast[0] = 4;
		mainWithTile();
		// Opening the live view from the tile's settings dialog instead of the tile shows its
		// extra settings panel.
		main.findViewById(R.id.Settingbutton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.channelLayout).performClick();
		LiveViewActivity live = openLive("CH1");
		answer(live, Manifest.permission.RECORD_AUDIO, 101, true);
		assertEquals(View.VISIBLE, live.findViewById(R.id.more_setting_layout).getVisibility());
		final SeekBar bright = (SeekBar) live.findViewById(R.id.seekBar_bright);
		final SeekBar contrast = (SeekBar) live.findViewById(R.id.seekBar_contrast);
		waitLive(new Callable<Boolean>() {
			public Boolean call() {
				return bright.getProgress() == 75 && contrast.getProgress() == 25;
			}
		});
		assertEquals(R.drawable.btn_swich_big_on, shadowOf(live.findViewById(R.id.btn_inverse).getBackground()).getCreatedFromResId());

		live.findViewById(R.id.btn_inverse).performClick();
		slide(bright, 0);
		// Dragging to the bar's width puts the contrast thumb at the far right.
		slide(contrast, contrast.getWidth());
		// After the flip and the two drags, the camera must hold video mode 0, brightness 5 and
		// contrast 1.
		waitLive(new Callable<Boolean>() {
			public Boolean call() {
				return cam.videoMode[0] == 0 && cam.brightness[0] == 5 && cam.contrast[0] == 1;
			}
		});
		// the slider's ends are held inside the outer bands
		assertEquals(4, bright.getProgress());
		assertEquals(96, contrast.getProgress());
	}

	@Test
	public void renamesTheChannelButNotToNothing() throws Exception {
		LiveViewActivity live = liveWithMic();
		live.findViewById(R.id.channel_name_layout).performClick();
		Intent request = shadowOf(live).getNextStartedActivity();
		ChangeChannelNameActivity rename = Robolectric.buildActivity(ChangeChannelNameActivity.class, request).setup().get();
		EditText name = (EditText) rename.findViewById(R.id.edt_name);
		assertEquals("CH1", name.getText().toString());

		// A blank name is refused with `txt_pls_setname`, and a 26-character name with
		// `txt_pls_name_too_long`. The screen stays open in both cases, and the 5-character
		// "Porch" is accepted.
		name.setText("  ");
		rename.findViewById(R.id.iv_channel_done).performClick();
		assertFalse(rename.isFinishing());
		assertEquals(rename.getString(R.string.txt_pls_setname), text(ShadowDialog.getLatestDialog(), R.id.txt_content));
		name.setText("Porch over the back garden");
		rename.findViewById(R.id.iv_channel_done).performClick();
		assertFalse(rename.isFinishing());
		assertEquals(rename.getString(R.string.txt_pls_name_too_long), text(ShadowDialog.getLatestDialog(), R.id.txt_content));

		name.setText("Porch");
		rename.findViewById(R.id.iv_channel_done).performClick();
		assertTrue(rename.isFinishing());
		// Hands the rename screen's result back to the live view, as the system would.
		shadowOf(live).receiveResult(request, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		assertEquals("Porch", text(live, R.id.channel_name));
		// The shared channel list is updated asynchronously; after that, the name must also have
		// reached the simulated camera.
		waitLive(new Callable<Boolean>() {
			public Boolean call() {
				return "Porch".equals(MainActivity.AllChannelArrayList.get(0).mChannelNameList.get(0).channelName);
			}
		});
		assertEquals("Porch", cam.channelNames[0]);
	}

	@Test
	public void refusedMicrophoneLowSpaceAndLostChannel() throws Exception {
		LiveViewActivity live = tapTile();
		// no microphone: nothing is heard
		answer(live, Manifest.permission.RECORD_AUDIO, 101, false);
		assertTrue(cam.listening.isEmpty());

		// little space left: a warning, and the recording still starts
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 10000, 10000);
		live.findViewById(R.id.button_recording).performClick();
		answer(live, Manifest.permission.WRITE_EXTERNAL_STORAGE, 100, true);
		assertEquals(live.getString(R.string.recording_tips_size), ShadowToast.getTextOfLatestToast());
		waitLive(visible(live.findViewById(R.id.layoutRecording)));
		live.findViewById(R.id.button_recording).performClick();

		// the camera went off: a snapshot gives nothing here, and a hint on the main screen
		for (File f : channelDir.listFiles()) {
			assertTrue(f.delete());
		}
		CameraSim.setOnline(TestEnv.CAM, false);
		waitLive(new Callable<Boolean>() {
			public Boolean call() {
				return !MainActivity.CameraList.get(0).isChannelConnected(0);
			}
		});
		live.findViewById(R.id.button_snapshot).performClick();
		main.findViewById(R.id.bar_snap).performClick();
		// The main screen's snapshot of a disconnected channel gives the `tips_snapshot_before`
		// toast.
		assertEquals(main.getString(R.string.tips_snapshot_before), ShadowToast.getTextOfLatestToast());
		// 300 ms of real time and an idle looper give any background save the chance to run before
		// the folder is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, channelDir.list().length);
	}

	@Test
	public void aPushAlertOpensTheDvrsChannelLive() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Registers a DVR in the database, then feeds an alert for its UID to the messaging
		// service. The intent saved in the resulting notification's content intent starts the main
		// screen, which must open the DVR's live view on CH3 with channel index 2 connected.
		new DatabaseManager(app).addDevice("Shop DVR", TestEnv.DVR, "", "", "admin", "admin123", 3, 4);
		Map<String, String> alert = new HashMap<String, String>();
		alert.put("uid", TestEnv.DVR);
		alert.put("alert", "Motion detected");
		alert.put("MSG", "02_20240504102000");
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(alert));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();

		LiveViewActivity live = openLive("CH3");
		assertEquals("Shop DVR", text(live, R.id.bar_text));
		assertTrue(MainActivity.CameraList.get(0).isChannelConnected(2));
	}

	@Test
	public void aRecordingThatCannotStartFreesTheScreenAndStoppingOneKeepsTheSound() throws Exception {
		LiveViewActivity live = liveWithMic();
		// the channel's folder cannot be written: a file has its name
		channelDir.getParentFile().mkdirs();
		assertTrue(channelDir.createNewFile());
		live.findViewById(R.id.button_recording).performClick();
		answer(live, Manifest.permission.WRITE_EXTERNAL_STORAGE, 100, true);
		final LiveViewActivity screen = live;
		waitLive(new Callable<Boolean>() {
			public Boolean call() {
				return !screen.mStartRecordLoading.isShowing() && screen.findViewById(R.id.button_snapshot).isEnabled();
			}
		});
		assertEquals(View.GONE, live.findViewById(R.id.layoutRecording).getVisibility());

		// with the folder free the next tap records, and stopping leaves the sound on
		assertTrue(channelDir.delete());
		live.findViewById(R.id.button_recording).performClick();
		waitLive(visible(live.findViewById(R.id.layoutRecording)));
		live.findViewById(R.id.button_recording).performClick();
		assertTrue(cam.listening.contains(0));
		assertEquals(R.drawable.btn_lv_sound_n, shadowOf(live.findViewById(R.id.button_speaker).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aRecordingStopsItselfAfterThreeMinutesAndIsSaved() throws Exception {
		final LiveViewActivity live = liveWithMic();
		live.findViewById(R.id.button_recording).performClick();
		answer(live, Manifest.permission.WRITE_EXTERNAL_STORAGE, 100, true);
		final View recording = live.findViewById(R.id.layoutRecording);
		waitLive(visible(recording));
		String video = onlyFile("\\.mp4");
		// three minutes have been recorded: the screen's timer gives way to one that has counted them
		// (set before its thread starts, which the running thread's loop might never read)
		Field timerField = LiveViewActivity.class.getDeclaredField("mTimer");
		timerField.setAccessible(true);
		Thread timer = (Thread) timerField.get(live);
		Method stop = timer.getClass().getDeclaredMethod("stopTimer");
		stop.setAccessible(true);
		stop.invoke(timer);
		timer.join(5000);
		Constructor<?> make = timer.getClass().getDeclaredConstructor(LiveViewActivity.class);
		make.setAccessible(true);
		Thread counted = (Thread) make.newInstance(live);
		Field total = timer.getClass().getDeclaredField("total");
		total.setAccessible(true);
		total.setLong(counted, 3 * 60 * 1000L);
		timerField.set(live, counted);
		counted.start();
		// The recording stops by itself once the new timer reads its total, and the video must
		// then be saved with listening still on.
		waitLive(new Callable<Boolean>() {
			public Boolean call() {
				return recording.getVisibility() == View.GONE;
			}
		});
		assertEquals(live.getString(R.string.txt_save_video_tips), text(live, R.id.tv_lv_save));
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, lastInsert(live).getUri());
		assertEquals(video, lastInsert(live).getContentValues().getAsString(MediaStore.Video.Media.DATA));
		assertTrue(cam.listening.contains(0));

		// a snapshot afterwards is saved to the media store as ever
		live.findViewById(R.id.button_snapshot).performClick();
		// The snapshot's insert and text are checked inside the poll, because the save finishes
		// off the main thread.
		waitLive(new Callable<Boolean>() {
			public Boolean call() {
				return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(lastInsert(live).getUri())
						&& live.getString(R.string.txt_save_image_tips).equals(text(live, R.id.tv_lv_save));
			}
		});
	}

	/** A single tap on the video, once the double-tap time has passed. */
	private static void tapVideo(LiveViewActivity live, final View toolbar, final int after) throws Exception {
		// Down and up at x 10, with no second tap. `waitLive` moves the clock past the double-tap
		// time, so the single tap can act.
		View video = live.findViewById(R.id.softMonitor);
		touch(video, MotionEvent.ACTION_DOWN, 10);
		touch(video, MotionEvent.ACTION_UP, 10);
		waitLive(new Callable<Boolean>() {
			public Boolean call() {
				return toolbar.getVisibility() == after;
			}
		});
	}

	@Test
	public void inLandscapeTappingTheVideoShowsAndHidesTheButtons() throws Exception {
		// Landscape resources are used, and in them the toolbar starts hidden. The first tap shows
		// it and the second hides it; no permission is answered in this test.
		RuntimeEnvironment.setQualifiers("+land");
		mainWithTile();
		main.findViewById(R.id.monitor).performClick();
		LiveViewActivity live = Robolectric.buildActivity(LiveViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		View toolbar = live.findViewById(R.id.toolbar_layout);
		assertEquals(View.GONE, toolbar.getVisibility());
		tapVideo(live, toolbar, View.VISIBLE);
		tapVideo(live, toolbar, View.GONE);
	}

	@Test
	public void theChosenTalkDelayKeepsTheMicOpenAfterRelease() throws Exception {
		LiveViewActivity live = liveWithMic();
		live.findViewById(R.id.button_more).performClick();
		// Picking the third delay option shows the "2s" toast, and the panel button is clicked
		// again before talking.
		live.findViewById(R.id.tv_test_3).performClick();
		assertEquals("2s", ShadowToast.getTextOfLatestToast());
		live.findViewById(R.id.button_more).performClick();
		View talk = live.findViewById(R.id.button_talk);
		touch(talk, MotionEvent.ACTION_DOWN, 1);
		touch(talk, MotionEvent.ACTION_UP, 1);
		// 1900 ms after release the camera still hears the phone. After 100 ms more, the 2 s are
		// up: speaking ends and listening is back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertTrue(cam.speaking.contains(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(cam.speaking.isEmpty());
		assertTrue(cam.listening.contains(0));
	}

	@Test
	public void leavingWhileTheChannelIsDownLetsGoOfTheCamera() throws Exception {
		LiveViewActivity live = liveWithMic();
		CameraSim.setOnline(TestEnv.CAM, false);
		waitLive(new Callable<Boolean>() {
			public Boolean call() {
				return !MainActivity.CameraList.get(0).isChannelConnected(0);
			}
		});
		live.findViewById(R.id.ib_liveview_close).performClick();
		liveController.pause().stop().destroy();
		// Reads the camera's private `mListeners` list; the destroyed live view must no longer be
		// in it.
		Field listeners = Camera.class.getDeclaredField("mListeners");
		listeners.setAccessible(true);
		assertFalse(((List<?>) listeners.get(MainActivity.CameraList.get(0))).contains(live));
	}
}
