/*
 * Robolectric tests of the Events tab against a simulated camera whose events are on fixed days
 * before today. startMain goes through the splash screen and waits until every camera has channel
 * 0 connected and its channel names. next builds the screen the main screen started, as the system
 * would. The calendar helpers find a day's cell counted from today, move the grid a month back
 * where needed and run the search. They wait until the camera's reply marks the days. eventList
 * waits until the total label, the adapter count and the laid-out rows agree. Time-based steps
 * advance Robolectric's main-looper clock, so timeouts of many seconds run at once.
 */
package com.tutk.P2PCam264.DELUX.playback;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CameraSim;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.DELUX.SplashScreenActivity;
import com.tutk.P2PCam264.DELUX.TestEnv;
import com.tutk.P2PCam264.object.MyCamera;
import com.tutk.P2PCam264.ui.mycalendar.DateEntity;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events tab: the calendar of days with events, a day's event list, playback and download of an event. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

	/**
	 * Set by openEvents, or directly by the test that reaches events from a tile's popup.
	 */
	private ActivityController<EventSettingActivity> eventsScreen;
	private EventSettingActivity events;

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		MainActivity.AllChannelArrayList.clear();
		MainActivity.mChannelList.clear();
		TestEnv.signedInWithCamera();
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	/** Starts the app into the main screen and waits for its camera to be connected. */
	static ActivityController<MainActivity> startMain() throws Exception {
		// Splash hands over to the main screen only after a delay, so the clock runs two seconds
		// before its intent is read.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup();
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each camera needs channel 0 connected and its channel names; one that lacks
				// either keeps the wait going.
				for (int i = 0; i < MainActivity.CameraList.size(); i++) {
					if (!MainActivity.CameraList.get(i).isChannelConnected(0)
							|| MainActivity.AllChannelArrayList.get(i).mChannelNameList.isEmpty()) {
						return false;
					}
				}
				// The counts must match and be non-zero, so an empty list or a camera not yet
				// created cannot end the wait.
				return MainActivity.CameraList.size() == MainActivity.DeviceList.size() && !MainActivity.DeviceList.isEmpty();
			}
		});
		return mainScreen;
	}

	/** Opens the screen the main screen starts, as the system does, leaving the main screen stopped. */
	static ActivityController<EventSettingActivity> next(ActivityController<MainActivity> mainScreen) {
		Intent intent = shadowOf(mainScreen.get()).getNextStartedActivity();
		// Stops the main screen, as the system does when a new screen covers it.
		mainScreen.pause().stop();
		return Robolectric.buildActivity(EventSettingActivity.class, intent).setup();
	}

	/** Starts the app and taps the Events tab. */
	static ActivityController<EventSettingActivity> openEventsTab() throws Exception {
		ActivityController<MainActivity> mainScreen = startMain();
		mainScreen.get().findViewById(R.id.btn_events).performClick();
		return next(mainScreen);
	}

	private void openEvents() throws Exception {
		eventsScreen = openEventsTab();
		events = eventsScreen.get();
	}

	static Fragment fragment(Activity activity, Class<? extends Fragment> type) {
		// Returns the first fragment of the type. If none is attached, the AssertionError carries
		// the class name.
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError(type.getSimpleName());
	}

	private View view(Class<? extends Fragment> type, int id) {
		return fragment(events, type).getView().findViewById(id);
	}

	/** Searches the month that shows the events' days, swiping back to the month before where the one shown
	 *  starts after them, and waits for the reply to mark the days. */
	private GridView searchCalendar() throws Exception {
		final GridView grid = (GridView) view(CameraCalendarFragment.class, R.id.calendar_gridview);
		try {
			// Throws when the day two days ago is not in the grid shown, as at the start of a
			// month. The catch swipes right to go back one month.
			cell(grid, -2);
		} catch (AssertionError notInThisMonth) {
			swipe(grid, 100, 300);
		}
		view(CameraCalendarFragment.class, R.id.id_calendr_search).performClick();
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Yesterday has events for every device used here, so its mark shows that the
				// reply arrived.
				return cell(grid, -1).hasEvent;
			}
		});
		return grid;
	}

	/** @return the calendar cell of the day that many days from today */
	private static DateEntity cell(GridView grid, int days) {
		// Counts from today, so -1 is yesterday even across a month or year boundary.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			DateEntity d = (DateEntity) grid.getAdapter().getItem(i);
			// Calendar months start at 0 and DateEntity months at 1. A March day has
			// Calendar.MONTH 2 and d.month 3. Year and month are compared because the grid also
			// holds days of the months on either side.
			if (d.year == c.get(Calendar.YEAR) && d.month == c.get(Calendar.MONTH) + 1
					&& d.day == c.get(Calendar.DAY_OF_MONTH)) {
				return d;
			}
		}
		throw new AssertionError("no cell");
	}

	/** Scrolls the grid to the day's cell where it is not laid out, as a user does, and taps it. */
	private void tapDay(GridView grid, int days) {
		DateEntity d = cell(grid, days);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Compared by identity, so only the very cell that was found is tapped.
			if (grid.getAdapter().getItem(i) == d) {
				grid.setSelection(i);
				// setSelection scrolls the grid; the looper runs so the rows are laid out before
				// the tap.
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				// Child views count from the first visible position. The tag check proves the view
				// shown belongs to that day.
				View shown = grid.getChildAt(i - grid.getFirstVisiblePosition());
				assertTrue("cell not shown", shown != null && shown.getTag() == d);
				grid.performItemClick(shown, i, i);
			}
		}
	}

	private GridView eventList(final String total) throws Exception {
		// Lets the screen switch from the calendar to the event list first.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		final GridView list = (GridView) view(CameraEventFragment.class, R.id.gridview_roll);
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The label and the adapter can update at different times, so both are checked,
				// and rows must be laid out too.
				return total.equals(listText(R.id.tv_total_num)) && list.getAdapter() != null
						&& list.getAdapter().getCount() == Integer.parseInt(total) && list.getChildCount() > 0;
			}
		});
		return list;
	}

	private String listText(int id) {
		return ((TextView) view(CameraEventFragment.class, id)).getText().toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the Events tab, searches the month and taps a day: its event list. */
	private GridView dayList(int days, String count) throws Exception {
		openEvents();
		GridView grid = searchCalendar();
		tapDay(grid, days);
		return eventList(count);
	}

	/** Runs the main looper, letting its clock run half a second each round, until the condition holds. */
	private static void waitWithClock(final Callable<Boolean> condition) throws Exception {
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each poll moves the clock half a second, so timers inside the app can fire.
				ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
				return condition.call();
			}
		});
	}

	private static Callable<Boolean> toast(final int text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static CameraSim.Event simEvent(int hour) {
		for (CameraSim.Event e : CameraSim.get(TestEnv.CAM).events) {
			// Events are found by their hour; 19 is the 07:42 PM event.
			if (new AVIOCTRLDEFs.STimeDay(e.time).hour == hour) {
				return e;
			}
		}
		throw new AssertionError("no event at " + hour);
	}

	/** Taps an event's download icon and grants the storage permission the app asks for. */
	private void download(GridView list, int row) {
		list.getChildAt(row).findViewById(R.id.btn_share).performClick();
		// The tap must first ask for storage permission.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(events).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Robolectric shows no permission prompt, so the test grants the permission and calls the
		// callback itself with the request code the app used.
		events.onRequestPermissionsResult(shadowOf(events).getLastRequestedPermission().requestCode,
				new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
	}

	@Test
	public void calendarMarksTheDaysWithEventsAndADayListsItsEvents() throws Exception {
		openEvents();
		GridView grid = searchCalendar();
		// Two days ago has events and today has none.
		assertTrue(cell(grid, -2).hasEvent);
		assertFalse(cell(grid, 0).hasEvent);

		tapDay(grid, -1);
		final GridView list = eventList("2");
		// newest first; full-time recordings are left out in "Events" mode
		assertEquals("07:42 PM", text(list.getChildAt(0), R.id.txt_note));
		assertEquals("I/O alarm", text(list.getChildAt(0), R.id.txt_motion));
		assertEquals("08:15 AM", text(list.getChildAt(1), R.id.txt_note));
		assertEquals("Motion detection", text(list.getChildAt(1), R.id.txt_motion));
		// the thumbnails came from the camera
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A BitmapDrawable background shows the thumbnail was loaded and set.
				return list.getChildAt(1).findViewById(R.id.video_image).getBackground() instanceof BitmapDrawable;
			}
		});
	}

	/** Picks the device at that row of the calendar's device dialog. */
	private void chooseDevice(int row) {
		view(CameraCalendarFragment.class, R.id.btn_dev).performClick();
		ShadowLooper.idleMainLooper();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getChildAt(row).performClick();
	}

	/** A horizontal swipe over the calendar, from one x to another. */
	private static void swipe(View grid, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Down, move halfway, then up, 10 ms apart and at one height. This reads as a horizontal
		// fling: 300 to 100 goes forward a month and 100 to 300 goes back one.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	@Test
	public void aSearchOfAnotherDeviceMarksOnlyItsDaysAfterTheMonthIsSwipedAway() throws Exception {
		TestEnv.cloud.addDevice(TestEnv.EMAIL, "Shop DVR", TestEnv.DVR, "admin", "admin123");
		openEvents();
		assertTrue(cell(searchCalendar(), -2).hasEvent);
		chooseDevice(1);
		GridView grid = searchCalendar();
		// Swiping forward and back redraws the month, which shows whether the marks of the first
		// device's search are still held.
		swipe(grid, 300, 100);
		swipe(grid, 100, 300);
		assertTrue(cell(grid, -1).hasEvent);
		// The DVR has events only yesterday, so the first camera's day is no longer marked.
		assertFalse(cell(grid, -2).hasEvent);
	}

	@Test
	public void aDvrsDayListsTheEventsOfAllItsChannelsOrOfThoseChosen() throws Exception {
		TestEnv.cloud.addDevice(TestEnv.EMAIL, "Shop DVR", TestEnv.DVR, "admin", "admin123");
		openEvents();
		chooseDevice(1);
		assertEquals("Shop DVR", ((TextView) view(CameraCalendarFragment.class, R.id.btn_dev)).getText().toString());
		tapDay(searchCalendar(), -1);
		GridView list = eventList("4");
		// Newest first across all four channels, so the CH4 event leads.
		assertEquals("CH4", text(list.getChildAt(0), R.id.btn_dev));
		assertEquals("Video lost", text(list.getChildAt(1), R.id.txt_motion));

		// only channel 2
		filterChannel(1);
		list = eventList("1");
		assertEquals("CH2", text(list.getChildAt(0), R.id.btn_dev));
		assertEquals("09:30 AM", text(list.getChildAt(0), R.id.txt_note));
	}

	/** Picks the channel at that row of the event list's channel filter. */
	private void filterChannel(int row) {
		view(CameraEventFragment.class, R.id.btn_filter).performClick();
		ShadowLooper.idleMainLooper();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getChildAt(row).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	private static int tick(GridView list, int row) {
		// Reads which drawable resource the tick's background was made from, so ticked and empty
		// can be told apart.
		return shadowOf(list.getChildAt(row).findViewById(R.id.btn_select).getBackground()).getCreatedFromResId();
	}

	@Test
	public void anEventTickedInSelectModeIsNotTickedInTheNextList() throws Exception {
		TestEnv.cloud.addDevice(TestEnv.EMAIL, "Shop DVR", TestEnv.DVR, "admin", "admin123");
		openEvents();
		chooseDevice(1);
		tapDay(searchCalendar(), -1);
		GridView list = eventList("4");
		// Select mode shows a tick button on each row.
		view(CameraEventFragment.class, R.id.btn_select).performClick();
		ShadowLooper.idleMainLooper();
		list.getChildAt(0).findViewById(R.id.btn_select).performClick();
		assertEquals(R.drawable.check_light_bg_20, tick(list, 0));

		filterChannel(1);
		list = eventList("1");
		// The new list starts with no tick, although the same event was ticked before.
		assertEquals(R.drawable.selector_empty, tick(list, 0));
	}

	@Test
	public void anEventPlaysBackPausesAndEnds() throws Exception {
		GridView list = dayList(-1, "2");
		list.getChildAt(0).findViewById(R.id.video_image).performClick();
		// The events screen is stopped, as when playback covers it.
		eventsScreen.pause().stop();
		PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class,
				shadowOf(events).getNextStartedActivity()).setup().get();
		assertEquals("I/O alarm at 07:42:10 PM", text(playback.getWindow().getDecorView(), R.id.tv_online_time_min));
		final MyCamera camera = MainActivity.CameraList.get(0);
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Playback is awaited on channel 32 of the camera.
				return camera.isChannelConnected(32);
			}
		});
		assertEquals(1, simEvent(19).status); // now read
		for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("PlaybackActivity")) {
			assertFalse(line.msg, line.msg.contains("123456")); // the camera's password
		}

		playback.findViewById(R.id.imgBtn_play_pause).performClick();
		// Real time passes while playback is paused; if the stream were still running it would end
		// in this time.
		Thread.sleep(2500); // longer than the whole recording
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		// While paused, the end toast must not appear.
		assertFalse(toast(R.string.tips_play_record_end).call());
		playback.findViewById(R.id.imgBtn_play_pause).performClick();
		// Once resumed, the app reaches the end-of-record toast and then closes channel 32.
		waitWithClock(toast(R.string.tips_play_record_end));
		assertFalse(camera.isChannelConnected(32));

		playback.findViewById(R.id.iv_online_play_close).performClick();
		assertTrue(playback.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(playback).getResultCode());
		// The result carries the event's time bytes under "event_time2".
		assertArrayEquals(simEvent(19).time, shadowOf(playback).getResultIntent().getByteArrayExtra("event_time2"));
	}

	@Test
	public void anEventDownloadsIntoTheLocalRoll() throws Exception {
		TestEnv.acceptMediaStorePaths();
		GridView list = dayList(-1, "2");
		// Row 1 is the 08:15 AM event.
		download(list, 1);
		TestEnv.waitFor(toast(R.string.tips_event_download_end));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The progress dialog has been closed, and its text still reads 100%.
		assertEquals("Downloading: 100%", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_update));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		// The file name is yesterday's date followed by the event's time, 081530 for 08:15:30.
		String name = new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime()) + "_081530.mp4";
		// Files are saved under the camera's uid and the channel folder.
		File file = new File(Environment.getExternalStorageDirectory(), TestEnv.CAM + "/CH1/" + name);
		assertTrue(file.length() > 0);
		List<ShadowContentResolver.InsertStatement> added = shadowOf(events.getContentResolver()).getInsertStatements();
		// The last media-store insert must point at the saved file.
		assertEquals(file.getPath(), added.get(added.size() - 1).getContentValues().getAsString(MediaStore.Video.Media.DATA));

		// the local roll of the camera lists it
		events.findViewById(R.id.btn_cam).performClick();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.item_device_layout).performClick();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// The downloaded file is the only one in the camera's roll.
		assertEquals(1, EventSettingActivity.mMediaFiles.size());
		assertEquals(file.getPath(), EventSettingActivity.mMediaFiles.get(0).getPath());
	}

	@Test
	public void errorsDayWithoutEventsAndCameraOffline() throws Exception {
		// a day without events: the tap is ignored, the calendar stays
		openEvents();
		GridView grid = searchCalendar();
		// Today has no events, so the tap leaves the event list hidden.
		tapDay(grid, 0);
		assertFalse(view(CameraEventFragment.class, R.id.gridview_roll).isShown());
		assertTrue(grid.isShown());

		// the camera goes off: the search marks nothing and the wait ends after 30 s
		CameraSim.setOnline(TestEnv.CAM, false);
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The search must start only after the session is seen as lost.
				return !MainActivity.CameraList.get(0).isSessionConnected();
			}
		});
		view(CameraCalendarFragment.class, R.id.id_calendr_search).performClick();
		// At 29 seconds the loading dialog is still up and nothing is marked.
		ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
		CameraCalendarFragment calendar = (CameraCalendarFragment) fragment(events, CameraCalendarFragment.class);
		assertTrue(calendar.loading.isShowing());
		assertFalse(cell(grid, -1).hasEvent);
		// One more second makes 30, and the wait ends without a reply.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(calendar.loading.isShowing());
	}

	@Test
	public void errorTodayWithoutEventsFromTheTilePopupListsNothing() throws Exception {
		// the main screen shows the camera's channel, as left by an earlier session
		RuntimeEnvironment.getApplication().getSharedPreferences("channelinfo pref", 0).edit().putBoolean("first", false)
				.putString("name", "Front door").putInt("index", 1).commit();
		// Gives the tile a channel to show.
		new DatabaseManager(RuntimeEnvironment.getApplication()).addChannel(TestEnv.CAM, "CH1", 0, 0);
		ActivityController<MainActivity> mainScreen = startMain();
		ViewPager pager = (ViewPager) mainScreen.get().findViewById(R.id.channelviewpager);
		View tiles = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recyclerView);
		((ViewGroup) tiles).getChildAt(0).findViewById(R.id.Settingbutton).performClick();
		// The tile's popup opens the events screen straight onto today's list.
		ShadowDialog.getLatestDialog().findViewById(R.id.eventLayout).performClick();
		eventsScreen = next(mainScreen);
		events = eventsScreen.get();

		// the events from today 00:00 until now: none, and the camera's answer ends the wait
		assertTrue(view(CameraEventFragment.class, R.id.gridview_roll).isShown());
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH starts at 0, which matches the index into the months array.
		assertEquals(events.getResources().getStringArray(R.array.months)[now.get(Calendar.MONTH)] + " "
				+ now.get(Calendar.DAY_OF_MONTH), listText(R.id.btn_date));
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The camera's empty reply closes the loading dialog, so no timeout is needed.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals("0", listText(R.id.tv_total_num));
		// The search was saved under the camera's uid followed by "_0".
		assertTrue(events.getSharedPreferences("search_data", 0).contains(TestEnv.CAM + "_0"));
	}

	@Test
	public void errorDownloadOfAnEventWithoutRecordingFails() throws Exception {
		// Two days ago has one event; the camera has no recording for it.
		GridView list = dayList(-2, "1");
		download(list, 0);
		TestEnv.waitFor(toast(R.string.tips_play_record_failed));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// After five more seconds, a timeout toast follows the failure toast.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tips_play_record_timeout), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The failed download leaves no folder for the camera.
		assertFalse(new File(Environment.getExternalStorageDirectory(), TestEnv.CAM).exists());
	}
}
