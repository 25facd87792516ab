/*
 * Drives the main screen through Robolectric, against the local cloud server and simulated
 * cameras, and checks its grid of channel tiles. Each test first writes a prior session with
 * shown(), then launches through the splash with startMain(), which waits until both devices and
 * the DVR's four streams are known. It then clicks, drags or answers dialogs, and compares the
 * channel table, read back by channelRows(), with expected "uid/channel@slot" strings.
 * MainActivity's channel lists are static and outlive a test, so setUp clears them before the
 * server account with the camera and the DVR is made.
 */
package com.tutk.P2PCam264.DELUX;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.CameraSim;
import com.tutk.IOTC.Monitor;
import com.tutk.P2PCam264.DELUX.favorites.ChooseChannelActivity;
import com.tutk.P2PCam264.DELUX.favorites.ChooseViewActivity;
import com.tutk.P2PCam264.DELUX.favorites.NameFavoriteActivity;
import com.wwm.nightowlx.R;
import com.wwm.nightowlx.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import talvevik.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's grid: choosing its channels, its layout, the live tiles and their pages, moving
 * and removing a tile, and the devices' time zones read for event searches.
 */
@RunWith(RobolectricTestRunner.class)
public class MainGridJobsTest {

	@Before
	public void setUp() throws Exception {
		// The servers start first, so the account and devices below land on fresh instances. The
		// two channel lists are cleared here because TestEnv.start clears only the camera and
		// device lists.
		TestEnv.start();
		MainActivity.AllChannelArrayList.clear();
		MainActivity.mChannelList.clear();
		TestEnv.signedInWithCamera();
		// The DVR is added after the camera from signedInWithCamera. startMain's wait expects it
		// at index 1 of CameraList and AllChannelArrayList.
		TestEnv.cloud.addDevice(TestEnv.EMAIL, "Shop DVR", TestEnv.DVR, "admin", "admin123");
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	/**
	 * What an earlier session left: the main screen's name, favourite (0: none) and views per page,
	 * and its channels as (uid, channel, slot) triples in table channel.
	 */
	public static void shown(String name, int favId, int views, Object... channels) {
		Context context = RuntimeEnvironment.getApplication();
		// "fav" is true just when favId is non-zero. "index" and "fav_index" both get the same
		// views count.
		context.getSharedPreferences("channelinfo pref", Context.MODE_PRIVATE).edit().putBoolean("first", false)
				.putString("name", name).putBoolean("fav", favId != 0).putInt("favId", favId).putInt("index", views)
				.putInt("fav_index", views).commit();
		DatabaseManager db = new DatabaseManager(context);
		// Channels come in triples, so a length not divisible by three, or wrong types, throws.
		// For example, (DVR, 2, 1) adds channel 2 named "CH3" in slot 1.
		for (int i = 0; i < channels.length; i += 3) {
			db.addChannel((String) channels[i], "CH" + ((Integer) channels[i + 1] + 1), (Integer) channels[i + 1],
					(Integer) channels[i + 2]);
		}
	}

	/** Launches the app into the main screen and waits until both devices and the DVR's channels are known. */
	public static MainActivity startMain() throws Exception {
		// The looper is idled two seconds so the splash can start its next activity. The main
		// screen is then built from that very intent.
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
				.setup().get();
		// Tests index tiles and chooser rows on this order: the camera at 0 with one stream, and
		// the DVR at 1 with four streams and four channel names.
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.CameraList.size() == 2 && MainActivity.CameraList.get(1).getSupportedStream().length == 4
						&& MainActivity.AllChannelArrayList.get(1).mChannelNameList.size() == 4
						&& MainActivity.CameraList.get(0).getSupportedStream().length == 1;
			}
		});
		return main;
	}

	/** Starts the app with those channels, as in shown(), and switches the grid to four views a page. */
	private static MainActivity startInFourViews(Object... channels) throws Exception {
		shown("Shop", 0, 1, channels);
		MainActivity main = startMain();
		// shown() stored one view a page. The looper is idled after the click so the four-view
		// layout applies before tiles are read.
		main.findViewById(R.id.ib_views_4).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** @return "uid/channel@slot" of every row of table channel */
	public static Set<String> channelRows() {
		Set<String> rows = new HashSet<String>();
		// Reads the table directly. A row for channel 2 in slot 1 becomes the DVR uid plus "/2@1".
		// The set ignores order, and duplicate rows would collapse into one.
		Cursor c = new DatabaseManager(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT dev_uid, channel_index, channel_monitor FROM channel", null);
		while (c.moveToNext()) {
			rows.add(c.getString(0) + "/" + c.getInt(1) + "@" + c.getInt(2));
		}
		c.close();
		return rows;
	}

	public static Set<String> rows(String... rows) {
		return new HashSet<String>(java.util.Arrays.asList(rows));
	}

	/** @return the tiles of the grid page at that position */
	public static ViewGroup page(MainActivity main, int position) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.channelviewpager);
		// Takes the tile container from the fragment the adapter returns for that position. If
		// that fragment has no view yet, getView() is null and this throws.
		Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
		return (ViewGroup) fragment.getView().findViewById(R.id.recyclerView);
	}

	public static int pageCount(MainActivity main) {
		return ((ViewPager) main.findViewById(R.id.channelviewpager)).getAdapter().getCount();
	}

	public static void clickDialog(int buttonId) {
		// Acts on whichever dialog was shown last, so the wanted dialog must be the latest one.
		// The idle lets work posted by the click run.
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		ShadowLooper.idleMainLooper();
	}

	public static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_content)).getText().toString();
	}

	/** Taps the channel at that position of the device at that row of the channel chooser. */
	public static void tapChannel(Activity choose, int device, int channel) {
		// The first idle lets the chooser's list lay out. device is a row of list_device and
		// channel a cell of that row's grid, so (1, 2) is the second device's third channel.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) choose.findViewById(R.id.list_device);
		ViewGroup grid = (ViewGroup) list.getChildAt(device).findViewById(R.id.chGridview);
		grid.getChildAt(channel).performClick();
		ShadowLooper.idleMainLooper();
	}

	public static void waitFinishing(final Activity activity) throws Exception {
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	@Test
	public void theAddButtonOpensTheChooserAndChannelsOfTwoDevicesBecomeAFavourite() throws Exception {
		// The view starts with the camera's channel 0 in slot 0. Adding a DVR channel spans two
		// devices, and Done then asks about saving a favourite.
		shown("Front door", 0, 1, TestEnv.CAM, 0, 0);
		MainActivity main = startMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.addLayout).getVisibility());
		main.findViewById(R.id.btn_add).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ChooseChannelActivity choose = Robolectric.buildActivity(ChooseChannelActivity.class, intent).setup().get();
		tapChannel(choose, 1, 2); // the camera in the view comes ticked
		choose.findViewById(R.id.iv_choosechannel_done).performClick();
		assertEquals(main.getString(R.string.txt_add_fav), dialogText());
		// Accepting makes the chooser start the naming screen.
		clickDialog(R.id.btn_right);

		Intent nameIntent = shadowOf(choose).getNextStartedActivity();
		NameFavoriteActivity name = Robolectric.buildActivity(NameFavoriteActivity.class, nameIntent).setup().get();
		((EditText) name.findViewById(R.id.edt_name)).setText("Home");
		name.findViewById(R.id.iv_namefav_done).performClick();
		// The naming screen's result is handed to the chooser by hand, because these activities
		// were built separately.
		shadowOf(choose).receiveResult(nameIntent, Activity.RESULT_OK, shadowOf(name).getResultIntent());
		waitFinishing(choose);

		CloudServer.Favorite fav = TestEnv.cloud.getAccount(TestEnv.EMAIL).favorites.get(0);
		assertEquals("Home", fav.favName);
		assertEquals(TestEnv.DVR, fav.channelInfo.get(1).uid);
		// The DVR's channel 2 takes slot 1, after the camera already in slot 0.
		assertEquals(rows(TestEnv.CAM + "/0@0", TestEnv.DVR + "/2@1"), channelRows());
		assertEquals(MainActivity.RESULT_CODE_CHOOSE, shadowOf(choose).getResultCode());
		// The chooser's result code is passed on to the main screen, which then shows the
		// favourite's name.
		shadowOf(main).receiveResult(intent, MainActivity.RESULT_CODE_CHOOSE, null);
		ShadowLooper.idleMainLooper();
		assertEquals("Home", ((TextView) main.findViewById(R.id.txt_favorite)).getText().toString());
		// At one view a page, the page count here is the channel count plus one: two channels give
		// three pages.
		assertEquals(3, pageCount(main));
		// Page 1 holds the DVR tile, so its add button is hidden.
		assertEquals(View.GONE, page(main, 1).getChildAt(0).findViewById(R.id.btn_monitor_place).getVisibility());
	}

	@Test
	public void theLayoutChosenInTheDrawerOrTheQuickButtonsSplitsTheChannelsIntoPages() throws Exception {
		shown("Shop DVR", 0, 1, TestEnv.DVR, 0, 0, TestEnv.DVR, 1, 1, TestEnv.DVR, 2, 2, TestEnv.DVR, 3, 3);
		MainActivity main = startMain();
		// Four channels at one view a page give five pages.
		assertEquals(5, pageCount(main));
		main.findViewById(R.id.btn_view).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ChooseViewActivity views = Robolectric.buildActivity(ChooseViewActivity.class, intent).setup().get();
		views.findViewById(R.id.btn_4).performClick();
		views.findViewById(R.id.iv_chooseview_done).performClick();
		// The layout chooser's code and data are copied back to the main screen by hand.
		shadowOf(main).receiveResult(intent, shadowOf(views).getResultCode(), shadowOf(views).getResultIntent());
		ShadowLooper.idleMainLooper();
		// At four views the channels fill page 0 and one more page follows, giving two pages.
		assertEquals(2, pageCount(main));
		assertEquals(4, page(main, 0).getChildCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.indicator).getVisibility());

		// At two views, four channels fill two pages plus one more, giving three. The preference
		// "index" now holds 2.
		main.findViewById(R.id.ib_views_2).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, pageCount(main));
		assertEquals(2, main.getSharedPreferences("channelinfo pref", Context.MODE_PRIVATE).getInt("index", 0));
	}

	@Test
	public void theTilesShowTheCamerasFramesAndThePageShownIsTheOneTheIndicatorFollows() throws Exception {
		// DVR channel 2 is in slot 0 and the camera in slot 1. At one view a page, page 0 is the
		// DVR and page 1 the camera.
		shown("Shop", 0, 1, TestEnv.DVR, 2, 0, TestEnv.CAM, 0, 1);
		MainActivity main = startMain();
		final View tile = page(main, 0).getChildAt(0).findViewById(R.id.monitor);
		// getFrame is reached through reflection with access forced. The wait ends once the first
		// tile holds a frame.
		final Method frame = Monitor.class.getDeclaredMethod("getFrame");
		frame.setAccessible(true);
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return frame.invoke(tile) != null;
			}
		});
		assertTrue(MainActivity.CameraList.get(1).isChannelConnected(2));
		assertEquals(View.GONE, page(main, 0).getChildAt(0).findViewById(R.id.btn_monitor_place).getVisibility());

		// a swipe to the camera's page: the indicator passes it on, the next page offers to add a channel,
		// and a snapshot takes the page shown
		((ViewPager) main.findViewById(R.id.channelviewpager)).setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		// Page 2 follows the two channel pages and shows its add button.
		View add = page(main, 2).getChildAt(0).findViewById(R.id.btn_monitor_place);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		assertEquals(ChooseChannelActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The storage permission is granted before the snapshot. Exactly one file is expected in
		// the camera uid's CH1 folder, from the page shown.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		main.findViewById(R.id.bar_snap).performClick();
		final File dir = new File(Environment.getExternalStorageDirectory(), TestEnv.CAM + "/CH1");
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dir.list() != null && dir.list().length == 1;
			}
		});
	}

	@Test
	public void aTileDroppedOnAnotherSwapsTheirSlots() throws Exception {
		// Tile 0 dropped on tile 3 swaps them: channel 3 moves to slot 0 and channel 0 to slot 3,
		// while slots 1 and 2 are unchanged.
		MainActivity main = startInFourViews(TestEnv.DVR, 0, 0, TestEnv.DVR, 1, 1, TestEnv.DVR, 2, 2, TestEnv.DVR, 3, 3);
		drag(page(main, 0), 0, 3);
		assertEquals(rows(TestEnv.DVR + "/3@0", TestEnv.DVR + "/1@1", TestEnv.DVR + "/2@2", TestEnv.DVR + "/0@3"),
				channelRows());
	}

	/** Long-presses the first tile and lets it go over the second, as the system's drag delivers it. */
	private static void drag(ViewGroup tiles, int from, int to) {
		// The drop point is the target's centre, so a tile at left 100 with width 200 gives x 200.
		// The long click comes first, then a started event and a drop are sent to the tiles'
		// parent.
		View target = tiles.getChildAt(to);
		tiles.getChildAt(from).findViewById(R.id.monitor).performLongClick();
		View root = (View) tiles.getParent();
		root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
		root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
				.setX(target.getLeft() + target.getWidth() / 2).setY(target.getTop() + target.getHeight() / 2).build());
	}

	@Test
	public void aTileDroppedOnAnEmptySlotMovesThereAndKeepsItWhenTheGridIsRebuilt() throws Exception {
		// Slot 3 starts empty. Dropping channel 0 there moves it and leaves slot 0 empty.
		MainActivity main = startInFourViews(TestEnv.DVR, 0, 0, TestEnv.DVR, 1, 1, TestEnv.DVR, 2, 2);
		drag(page(main, 0), 0, 3);
		assertEquals(rows(TestEnv.DVR + "/1@1", TestEnv.DVR + "/2@2", TestEnv.DVR + "/0@3"), channelRows());

		// Choosing four views again rebuilds the grid from the table. Slot 0 then shows the add
		// button and slot 3 the moved tile.
		main.findViewById(R.id.ib_views_4).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, page(main, 0).getChildAt(0).findViewById(R.id.btn_monitor_place).getVisibility());
		assertEquals(View.GONE, page(main, 0).getChildAt(3).findViewById(R.id.btn_monitor_place).getVisibility());
	}

	@Test
	public void twoTilesSwappedBesideAnEmptyFirstSlotLeaveTheFifthPagesChannelInPlace() throws Exception {
		// Slot 0 is empty, and the camera is in slot 16, which at four views a page (16 / 4 = 4)
		// is on the fifth page. Swapping slots 1 and 2 must leave it there.
		MainActivity main = startInFourViews(TestEnv.DVR, 1, 1, TestEnv.DVR, 2, 2, TestEnv.CAM, 0, 16);
		drag(page(main, 0), 1, 2);
		assertEquals(rows(TestEnv.DVR + "/2@1", TestEnv.DVR + "/1@2", TestEnv.CAM + "/0@16"), channelRows());
	}

	@Test
	public void theChooserReopenedKeepsTheIpCameraInTheViewTicked() throws Exception {
		// Slots 0 to 2 hold DVR channels 1 and 3 and the camera. Tile 3 is empty, and its add
		// button opens the chooser.
		MainActivity main = startInFourViews(TestEnv.DVR, 1, 0, TestEnv.DVR, 3, 1, TestEnv.CAM, 0, 2);
		page(main, 0).getChildAt(3).findViewById(R.id.btn_monitor_place).performClick();
		ChooseChannelActivity choose = Robolectric.buildActivity(ChooseChannelActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		// Row 0 of the chooser is the camera, and its only channel shows the selected drawable.
		View camChannel = ((ListView) choose.findViewById(R.id.list_device)).getChildAt(0).findViewById(R.id.chGridview);
		assertEquals(R.drawable.btn_select_h, shadowOf(((ViewGroup) camChannel).getChildAt(0).findViewById(R.id.btn_select)
				.getBackground()).getCreatedFromResId());
		// After DVR channel 0 is added and the dialog is answered with btn_left, the table holds
		// the camera in slot 0 and DVR channels 0, 1 and 3 in slots 1 to 3. The slots are
		// reassigned rather than kept.
		tapChannel(choose, 1, 0);
		choose.findViewById(R.id.iv_choosechannel_done).performClick();
		clickDialog(R.id.btn_left);
		assertEquals(rows(TestEnv.CAM + "/0@0", TestEnv.DVR + "/0@1", TestEnv.DVR + "/1@2", TestEnv.DVR + "/3@3"),
				channelRows());
	}

	@Test
	public void aTileRemovedLeavesTheTableAndTheFavouriteOnTheServer() throws Exception {
		// A server favourite with two DVR channels. Its favId is stored locally, so the main
		// screen opens as that favourite at four views.
		CloudServer.Favorite fav = TestEnv.cloud.addFavorite(TestEnv.EMAIL, "Shop", 4);
		fav.channelInfo.add(new CloudServer.FavChannel(TestEnv.DVR, "Shop DVR", "admin", "admin123", 0, 0));
		fav.channelInfo.add(new CloudServer.FavChannel(TestEnv.DVR, "Shop DVR", "admin", "admin123", 1, 1));
		shown("Shop", fav.favId, 4, TestEnv.DVR, 0, 0, TestEnv.DVR, 1, 1);
		MainActivity main = startMain();
		View tile = page(main, 0).getChildAt(1);
		// The tile's settings button opens an alert whose remove entry asks for confirmation.
		tile.findViewById(R.id.Settingbutton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.removeLayout).performClick();
		assertEquals(main.getString(R.string.txt_lv_delete_channel_msg), dialogText());
		clickDialog(R.id.btn_right);

		assertEquals(rows(TestEnv.DVR + "/0@0"), channelRows());
		// The same tile view now shows the add button, so the slot is cleared in place.
		assertEquals(View.VISIBLE, tile.findViewById(R.id.btn_monitor_place).getVisibility());
		final CloudServer.Favorite serverFav = fav;
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The favourite's list is read while holding the lock on the server object.
				synchronized (TestEnv.cloud) {
					return serverFav.channelInfo.size() == 1 && serverFav.channelInfo.get(0).channel == 0;
				}
			}
		});
	}

	@Test
	public void theDevicesTimeZoneRepliesSetTheOffsetOfEventSearches() throws Exception {
		CameraSim.get(TestEnv.DVR).timeZone = 22; // GMT+05:30
		startMain();
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.CameraList.get(1).mGTMPos == 22;
			}
		});
		// The camera's simulator was given no zone here, and its value reads -1.
		assertEquals(-1, MainActivity.CameraList.get(0).mGTMPos);
		// Index 22 gives 330 minutes, or 19,800,000 ms, less the machine's raw offset. In a UTC
		// default zone the expected value is exactly 19,800,000.
		assertEquals(330 * 60000L - TimeZone.getDefault().getRawOffset(), MainActivity.getGMTOffset(22));
	}
}
