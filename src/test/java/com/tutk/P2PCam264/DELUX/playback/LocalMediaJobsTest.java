/*
 * Drives the phone-side camera roll under Robolectric. Each test writes two JPEG snapshots, a
 * video and the video's thumbnail snapshot into the camera's channel-1 folder, then opens the
 * Events screen's roll tab. It checks listing, selection, sharing and deletion there, and in the
 * photo viewer and video player. Robolectric does not open new screens by itself, so each viewer
 * or player is built from the intent the roll started, and returnToRoll feeds the screen's result
 * back to the Events activity. The roll is polled with waitForRows, and after each delete the
 * tests wait for one row fewer.
 */
package com.tutk.P2PCam264.DELUX.playback;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.DELUX.TestEnv;
import com.tutk.P2PCam264.ui.MyVideoView;
import com.wwm.nightowlx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.tutk.P2PCam264.DELUX.playback.EventJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local roll of the camera's photos and videos on the phone, the photo viewer and the video player. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaJobsTest {

	/**
	 * Channel-1 folder filled by setUp; tests check which files are still here after a delete.
	 */
	private File dir;
	/**
	 * Set by openRoll, as is roll below, so every test must call openRoll before using either.
	 */
	private EventSettingActivity events;
	private GridView roll;

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		// The channel lists are static, so they are emptied before signing in; otherwise entries
		// from an earlier test in the same JVM would remain.
		MainActivity.AllChannelArrayList.clear();
		MainActivity.mChannelList.clear();
		TestEnv.signedInWithCamera();
		// Cleared before files are created as well as in tearDown, so FileProvider builds its
		// roots from this test's storage directory.
		forgetStorageRoots();
		// earlier snapshots and a recording (with its thumbnail) of the camera's channel 1
		dir = new File(Environment.getExternalStorageDirectory(), TestEnv.CAM + "/CH1");
		dir.mkdirs();
		// The SNAP file has the video's stamp 20250303_201000, which makes it the video's
		// thumbnail rather than a third photo, so the roll shows three rows: the video and two
		// photos.
		for (String name : new String[] {"20250301_093000.jpg", "20250302_101500.jpg", "20250303_201000SNAP.jpg"}) {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			// The 64-pixel width is checked later to tell a fresh shared copy from a 16x9 stale
			// one.
			Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		}
		FileOutputStream out = new FileOutputStream(new File(dir, "20250303_201000.mp4"));
		// The video is 1024 zero bytes; nothing decodes it, and tests call the player's prepared
		// and error listeners themselves.
		out.write(new byte[1024]);
		out.close();
	}

	@After
	public void tearDown() throws Exception {
		TestEnv.stop();
		forgetStorageRoots();
	}

	/** Each test has a new storage folder, but FileProvider keeps the roots it first saw. */
	private static void forgetStorageRoots() throws Exception {
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/** Opens the Events tab, then its camera roll tab, and picks the camera. */
	private void openRoll() throws Exception {
		events = EventJobsTest.openEventsTab().get();
		events.findViewById(R.id.btn_cam).performClick();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.item_device_layout).performClick();
		// Runs main-looper work posted up to 300 ms ahead, so the pick of the device takes effect
		// before the grid is read.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		roll = (GridView) rollView(R.id.gridview_roll);
		// The three rows are the video, then the two photos, newest first.
		waitForRows(3);
	}

	private View rollView(int id) {
		return EventJobsTest.fragment(events, CameraLocalFragment.class).getView().findViewById(id);
	}

	private void waitForRows(final int rows) throws Exception {
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// This is an exact count, so after a delete it waits until the grid has actually
				// shrunk.
				return roll.getChildCount() == rows;
			}
		});
	}

	private void tap(int row) {
		// In select mode this toggles the row's selection; otherwise it starts the photo viewer or
		// video player.
		roll.getChildAt(row).findViewById(R.id.video_image).performClick();
	}

	/** @return the intent another app is asked to handle through the chooser */
	private static Intent chosen(android.app.Activity activity) {
		// Taking the intent removes it from the shadow's queue, so each share is checked once.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
	}

	/** Hands a screen's result back to the roll, as the system does when it closes. */
	private void returnToRoll(android.app.Activity screen) {
		assertTrue(screen.isFinishing());
		// The screen's own intent identifies the request that this result answers.
		shadowOf(events).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void rollListsSharesAndDeletes() throws Exception {
		openRoll();
		// newest first, the video's thumbnail file is not listed
		assertEquals("March 03   08:10 PM", text(roll.getChildAt(0), R.id.txt_note));
		assertEquals("March 01   09:30 AM", text(roll.getChildAt(2), R.id.txt_note));
		// Only the video row shows the video badge.
		assertEquals(View.VISIBLE, roll.getChildAt(0).findViewById(R.id.video_flag).getVisibility());

		rollView(R.id.btn_select).performClick();
		// Rows 1 and 2 are the two photos, so only JPEGs are selected.
		tap(1);
		tap(2);
		assertEquals("2 Selected", ((TextView) events.findViewById(R.id.tv_selected)).getText().toString());
		events.findViewById(R.id.layout_edit).findViewById(R.id.btn_share).performClick();
		Intent send = chosen(events);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		// The URIs follow row order, so the first one is the newer photo.
		assertTrue(uris.get(0).toString().endsWith("20250302_101500.jpg"));

		// a photo and the video together can't be shared
		rollView(R.id.btn_select).performClick();
		// Row 0 is the video and row 1 is a photo; the share refuses this mix with a dialog.
		tap(0);
		tap(1);
		events.findViewById(R.id.layout_edit).findViewById(R.id.btn_share).performClick();
		assertEquals(events.getString(R.string.txt_not_share_sametime),
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_content));
		// Deselects the photo, leaving only the video to delete.
		tap(1);
		events.findViewById(R.id.layout_edit).findViewById(R.id.btn_delete).performClick();
		confirm();
		waitForRows(2);
		// Deleting the video also removes its SNAP thumbnail, and the roll drops to the two
		// photos.
		assertFalse(new File(dir, "20250303_201000.mp4").exists());
		assertFalse(new File(dir, "20250303_201000SNAP.jpg").exists());
	}

	@Test
	public void photoViewerShowsFlingsSharesAndDeletes() throws Exception {
		openRoll();
		// Row 1 is 20250302_101500.jpg.
		tap(1);
		PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class,
				shadowOf(events).getNextStartedActivity()).setup().get();
		View image = viewer.findViewById(R.id.imageView);
		assertNotNull(((android.widget.ImageView) image).getDrawable());

		viewer.findViewById(R.id.iv_photo_share).performClick();
		assertEquals(Intent.ACTION_SEND, chosen(viewer).getAction());
		// Sharing writes a copy at the storage root, named after the photo with .png appended.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "20250302_101500.jpg.png").exists());

		// a fling to the left shows the next (older) photo, which is then deleted
		long t = SystemClock.uptimeMillis();
		// A 300-pixel move to the left within 20 ms, fast enough to count as a fling.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 300, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
		viewer.findViewById(R.id.iv_photo_delete).performClick();
		confirm();
		// The file deleted is the one reached by the fling, not the one first opened.
		assertFalse(new File(dir, "20250301_093000.jpg").exists());
		assertTrue(new File(dir, "20250302_101500.jpg").exists());
		returnToRoll(viewer);
		waitForRows(2);
	}

	@Test
	public void videoPlaysPausesAndIsDeleted() throws Exception {
		openRoll();
		tap(0);
		LocalPlaybackActivity player = Robolectric.buildActivity(LocalPlaybackActivity.class,
				shadowOf(events).getNextStartedActivity()).setup().get();
		View screen = player.getWindow().getDecorView();
		// The day and time come from the file name 20250303_201000.
		assertEquals("March 03", text(screen, R.id.tv_local_time_day));
		assertEquals("at 08:10:00 PM", text(screen, R.id.tv_local_time_min));
		ShadowVideoView video = shadowOf((MyVideoView) player.findViewById(R.id.videoView));
		assertEquals(new File(dir, "20250303_201000.mp4").getPath(), video.getVideoPath());
		video.getOnPreparedListener().onPrepared(new MediaPlayer()); // the phone's player has opened it
		// Playback starts once the video is prepared; each press of play/pause then flips between
		// PAUSE and START.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		player.findViewById(R.id.imgBtn_play_pause).performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		player.findViewById(R.id.imgBtn_play_pause).performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		player.findViewById(R.id.iv_local_play_share).performClick();
		assertEquals("video/*", chosen(player).getType());
		player.findViewById(R.id.iv_local_play_delete).performClick();
		confirm();
		assertFalse(new File(dir, "20250303_201000.mp4").exists());
		returnToRoll(player);
		waitForRows(2);
	}

	@Test
	public void viewerSharesTheShownPhotoAndClearsOneThatIsGone() throws Exception {
		// an earlier share left a copy under this name, of another folder's photo
		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "20250302_101500.jpg.png"));
		// A stale 16x9 PNG is placed at the path where the viewer's share writes.
		Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		openRoll();
		tap(1);
		PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class,
				shadowOf(events).getNextStartedActivity()).setup().get();
		viewer.findViewById(R.id.iv_photo_share).performClick();
		chosen(viewer);
		// Width 64 shows the copy was rewritten from the shown 64x36 photo and not reused.
		assertEquals(64, BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "20250302_101500.jpg.png").getPath()).getWidth());

		// the older photo is removed by another app, then the user flings to it (a missing file
		// decodes to nothing, as on a phone)
		assertTrue(new File(dir, "20250301_093000.jpg").delete());
		// With invalid data disallowed, Robolectric's BitmapFactory returns null for the missing
		// file instead of a placeholder bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		android.widget.ImageView image = (android.widget.ImageView) viewer.findViewById(R.id.imageView);
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 300, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
		// The viewer still holds a BitmapDrawable, but it wraps the null bitmap.
		assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void rotatedVideoKeepsItsPlaceAndOneThePhoneCannotPlayGoesToAViewer() throws Exception {
		openRoll();
		tap(0);
		ActivityController<LocalPlaybackActivity> controller = Robolectric.buildActivity(LocalPlaybackActivity.class,
				shadowOf(events).getNextStartedActivity()).setup();
		LocalPlaybackActivity player = controller.get();
		MyVideoView view = (MyVideoView) player.findViewById(R.id.videoView);
		shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
		view.seekTo(5000); // five seconds played
		RuntimeEnvironment.setQualifiers("+land");
		// Recreates the activity in landscape, which is why the video view is looked up again
		// below.
		controller.configurationChange();
		view = (MyVideoView) player.findViewById(R.id.videoView);
		// The 5000 ms position survives the recreation.
		assertEquals(5000, view.getCurrentPosition());

		// MX Player is installed and the phone's own player fails on the file
		ComponentName mx = new ComponentName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(player.getPackageManager()).addActivityIfNotPresent(mx);
		// The package manager shadow now resolves a launcher activity for this package.
		shadowOf(player.getPackageManager()).addIntentFilterForActivity(mx, launcher);
		// Simulates the phone's own player failing on the file.
		shadowOf(view).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		Intent open = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("content", open.getData().getScheme());
		// The file is handed over as a content URI with a read grant, not as a file path.
		assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}
}
