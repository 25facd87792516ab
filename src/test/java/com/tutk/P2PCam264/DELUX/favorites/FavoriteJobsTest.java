/*
 * Robolectric tests for the favourites screens, run against the fake cloud server that TestEnv
 * sets up. setUp signs in, adds a DVR and stores one favourite, "Shop", with four of its channels.
 * openFavorites starts the main screen, taps the drawer button and builds FavoriteActivity from
 * the intent that tap started, then waits until the static mFavoriteList holds that favourite.
 * Each test moves from screen to screen by taking the next started intent and building it by hand.
 * It feeds results back with receiveResult, innermost screen first, as the system would. State is
 * shared through MainActivity's and FavoriteActivity's static lists and through the fields that
 * openFavorites sets.
 */
package com.tutk.P2PCam264.DELUX.favorites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.DELUX.TestEnv;
import com.wwm.nightowlx.R;
import com.wwm.nightowlx.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static com.tutk.P2PCam264.DELUX.MainGridJobsTest.channelRows;
import static com.tutk.P2PCam264.DELUX.MainGridJobsTest.clickDialog;
import static com.tutk.P2PCam264.DELUX.MainGridJobsTest.dialogText;
import static com.tutk.P2PCam264.DELUX.MainGridJobsTest.pageCount;
import static com.tutk.P2PCam264.DELUX.MainGridJobsTest.rows;
import static com.tutk.P2PCam264.DELUX.MainGridJobsTest.shown;
import static com.tutk.P2PCam264.DELUX.MainGridJobsTest.startMain;
import static com.tutk.P2PCam264.DELUX.MainGridJobsTest.tapChannel;
import static com.tutk.P2PCam264.DELUX.MainGridJobsTest.waitFinishing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, from the drawer: open one onto the main screen, create, rename and delete one. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteJobsTest {

	/**
	 * The server's favourite, kept so tests can read its favId and see favName change after a
	 * rename.
	 */
	private CloudServer.Favorite shop;
	/**
	 * Set by openFavorites; screens that finish with RESULT_CODE_CHOOSE report back to it.
	 */
	private MainActivity main;
	/**
	 * Kept because it is both the request passed to receiveResult and the intent used to rebuild
	 * FavoriteActivity later.
	 */
	private Intent favoritesIntent;
	/**
	 * Held so a test can take the favourites screen through pause, stop and destroy.
	 */
	private ActivityController<FavoriteActivity> favoritesController;

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		// These lists are static and outlive any activity, so channels from an earlier test would
		// stay in them unless cleared here.
		MainActivity.AllChannelArrayList.clear();
		MainActivity.mChannelList.clear();
		TestEnv.signedInWithCamera();
		// The favourite's channels below point at this DVR's uid, so the device must be on the
		// account.
		TestEnv.cloud.addDevice(TestEnv.EMAIL, "Shop DVR", TestEnv.DVR, "admin", "admin123");
		// The third argument is the layout value the favourite is stored with; the first test
		// checks the pages this gives on the main screen.
		shop = TestEnv.cloud.addFavorite(TestEnv.EMAIL, "Shop", 4);
		// Channel ch goes to slot ch, so channelRows later reads DVR/0@0 through DVR/3@3.
		for (int ch = 0; ch < 4; ch++) {
			shop.channelInfo.add(new CloudServer.FavChannel(TestEnv.DVR, "Shop DVR", "admin", "admin123", ch, ch));
		}
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	/** Opens Favourites from the main screen's drawer and waits for the server's list. */
	private FavoriteActivity openFavorites() throws Exception {
		main = startMain();
		main.findViewById(R.id.btn_favor).performClick();
		// Robolectric records the started intent but launches nothing, so the screen is built from
		// it by hand.
		favoritesIntent = shadowOf(main).getNextStartedActivity();
		favoritesController = Robolectric.buildActivity(FavoriteActivity.class, favoritesIntent).setup();
		FavoriteActivity favorites = favoritesController.get();
		// Checking the favId as well as the size stops a stale static list from an earlier screen
		// from ending the wait.
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one entry is expected: the server holds only Shop at this point.
				return FavoriteActivity.mFavoriteList.size() == 1 && FavoriteActivity.mFavoriteList.get(0).favId == shop.favId;
			}
		});
		return favorites;
	}

	private static ListView list(Activity favorites) {
		// Pending main-looper work runs first, so the adapter's rows are laid out before
		// getChildAt is called.
		ShadowLooper.idleMainLooper();
		return (ListView) favorites.findViewById(R.id.list_fav);
	}

	/**
	 * started is an out-parameter; the caller needs the intent again when it hands this screen's
	 * result back.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type, Intent[] started) {
		started[0] = shadowOf(from).getNextStartedActivity();
		// Fails at once if the click opened a different screen than the test expects.
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	private static List<CloudServer.Favorite> serverFavorites() {
		// This is the server's live list. Clearing it acts as a deletion made from another phone.
		return TestEnv.cloud.getAccount(TestEnv.EMAIL).favorites;
	}

	@Test
	public void aFavouriteOpenedFillsTheMainScreenWithItsChannelsAndLayout() throws Exception {
		FavoriteActivity favorites = openFavorites();
		ListView list = list(favorites);
		// A tap on the first row should end the screen with RESULT_CODE_CHOOSE; that result is
		// then handed to the main screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(MainActivity.RESULT_CODE_CHOOSE, shadowOf(favorites).getResultCode());
		// The data intent is null, so the main screen has to take the chosen favourite from state
		// it shares with the favourites screen.
		shadowOf(main).receiveResult(favoritesIntent, MainActivity.RESULT_CODE_CHOOSE, null);
		ShadowLooper.idleMainLooper();

		// The four channels fill the main screen in slot order.
		assertEquals(rows(TestEnv.DVR + "/0@0", TestEnv.DVR + "/1@1", TestEnv.DVR + "/2@2", TestEnv.DVR + "/3@3"),
				channelRows());
		assertEquals("Shop", ((TextView) main.findViewById(R.id.txt_favorite)).getText().toString());
		assertEquals(2, pageCount(main)); // four views: the four channels, then a page to add more
		// A fresh main screen gives the same page count, so the layout was saved and did not live
		// only in memory.
		assertEquals(2, pageCount(startMain())); // and so at the next launch
	}

	@Test
	public void theServersListIsShownWhenItsLastFavouriteCannotBeFetched() throws Exception {
		// Garage is added after Shop, so its request is the last one made.
		CloudServer.Favorite garage = TestEnv.cloud.addFavorite(TestEnv.EMAIL, "Garage", 1);
		garage.channelInfo.add(new CloudServer.FavChannel(TestEnv.CAM, "Front door", "admin", "123456", 0, 0));
		// The fake server fails only Garage's item request. The screen still shows the rest and
		// does not show an empty list.
		TestEnv.cloud.failingItemFavId = garage.favId; // a brief network error on the last item's request
		FavoriteActivity favorites = openFavorites();
		ListView list = list(favorites);
		// The footer row counts in getCount, so it is taken off to count favourites.
		assertEquals(1, list.getCount() - list.getFooterViewsCount());
		assertEquals("Shop", ((TextView) list.getChildAt(0).findViewById(R.id.btn_dev)).getText().toString());
	}

	@Test
	public void theLastFavouriteDeletedOnAnotherPhoneIsNoLongerListed() throws Exception {
		FavoriteActivity favorites = openFavorites();
		favorites.findViewById(R.id.iv_favorite_close).performClick();
		// The favourites screen is torn down, but the static mFavoriteList keeps its entries.
		favoritesController.pause().stop().destroy(); // the phone keeps its copy of the list
		serverFavorites().clear(); // deleted on another phone
		// Rebuilt from the same intent, the screen reloads from the server and has to drop the
		// cached entry.
		favorites = Robolectric.buildActivity(FavoriteActivity.class, favoritesIntent).setup().get();
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return FavoriteActivity.mFavoriteList.isEmpty();
			}
		});
		assertEquals(0, list(favorites).getCount() - list(favorites).getFooterViewsCount());
		// With no favourites left, the title switches to the "no favourites" text.
		assertEquals(favorites.getString(R.string.txt_no_fav), ((TextView) favorites.findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void aFavouriteCreatedIsNamedGivenChannelsAndALayoutAndShown() throws Exception {
		FavoriteActivity favorites = openFavorites();
		list(favorites);
		favorites.findViewById(R.id.iv_favorite_create).performClick();
		Intent[] started = new Intent[1];
		NameFavoriteActivity name = next(favorites, NameFavoriteActivity.class, started);
		// Kept apart because started[0] is overwritten by each later call to next.
		Intent nameIntent = started[0];
		((EditText) name.findViewById(R.id.edt_name)).setText("Garage");
		name.findViewById(R.id.iv_namefav_done).performClick();
		ChooseChannelActivity choose = next(name, ChooseChannelActivity.class, started);
		Intent chooseIntent = started[0];
		// Two channels are tapped; the assertions below expect DVR channels 0 and 1 in slots 0 and
		// 1.
		tapChannel(choose, 1, 0);
		tapChannel(choose, 1, 1);
		choose.findViewById(R.id.iv_choosechannel_done).performClick();
		ChooseViewActivity views = next(choose, ChooseViewActivity.class, started);
		// The layout chosen here comes back as viewMode 2 on the server.
		views.findViewById(R.id.btn_2).performClick();
		views.findViewById(R.id.iv_chooseview_done).performClick();
		// Results go back innermost first: views to choose, then choose to name, then name to
		// favourites. Each screen can close only after it hears from the screen it opened.
		shadowOf(choose).receiveResult(started[0], shadowOf(views).getResultCode(), shadowOf(views).getResultIntent());
		// Waits until choose has finished; only then is its result code final and safe to hand to
		// the name screen.
		waitFinishing(choose);
		shadowOf(name).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), null);
		shadowOf(favorites).receiveResult(nameIntent, shadowOf(name).getResultCode(), null);
		assertEquals(MainActivity.RESULT_CODE_CHOOSE, shadowOf(favorites).getResultCode());
		shadowOf(main).receiveResult(favoritesIntent, MainActivity.RESULT_CODE_CHOOSE, null);
		ShadowLooper.idleMainLooper();

		// The new favourite comes after Shop in the server's list.
		CloudServer.Favorite garage = serverFavorites().get(1);
		assertEquals("Garage", garage.favName);
		assertEquals(2, garage.viewMode);
		assertEquals(2, garage.channelInfo.size());
		assertEquals(rows(TestEnv.DVR + "/0@0", TestEnv.DVR + "/1@1"), channelRows());
		assertEquals("Garage", ((TextView) main.findViewById(R.id.txt_favorite)).getText().toString());
		assertEquals(2, pageCount(main)); // two views: the two channels, then a page to add more
	}

	@Test
	public void aFavouriteRenamedIsRenamedOnTheServer() throws Exception {
		FavoriteActivity favorites = openFavorites();
		// Edit mode shows the per-row rename and delete controls.
		favorites.findViewById(R.id.iv_favorite_edit).performClick();
		list(favorites).getChildAt(0).findViewById(R.id.btn_next).performClick();
		Intent[] started = new Intent[1];
		RenameFavorActivity rename = next(favorites, RenameFavorActivity.class, started);
		((EditText) rename.findViewById(R.id.edt_name)).setText("Shop front");
		rename.findViewById(R.id.iv_namefav_done).performClick();
		// The rename screen's result makes the favourites screen send the new name to the server.
		shadowOf(favorites).receiveResult(started[0], shadowOf(rename).getResultCode(), null);
		// The anonymous Callable can only capture a final local.
		final FavoriteActivity shown = favorites;
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the list is redrawn when the server's answer is back
				return "Shop front".equals(shop.favName) && "Shop front".equals(
						((TextView) list(shown).getChildAt(0).findViewById(R.id.btn_dev)).getText().toString());
			}
		});
	}

	@Test
	public void theFavouriteShownDeletedIsGoneFromTheServerAndTheMainScreen() throws Exception {
		// The main screen is set up as already showing Shop, so deleting it must also clear what
		// the main screen shows.
		shown("Shop", shop.favId, 4, TestEnv.DVR, 0, 0);
		FavoriteActivity favorites = openFavorites();
		favorites.findViewById(R.id.iv_favorite_edit).performClick();
		// In edit mode, this part of the row asks to delete; the dialog's right button confirms
		// it.
		list(favorites).getChildAt(0).findViewById(R.id.noteLayout).performClick();
		assertEquals(favorites.getString(R.string.txt_remove_favorite), dialogText());
		clickDialog(R.id.btn_right);
		// The file the main screen keeps its favourite in. The deletion should set "fav" to false
		// and blank "name".
		final SharedPreferences prefs = favorites.getSharedPreferences("channelinfo pref", Context.MODE_PRIVATE);
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the app's answer comes after the server has deleted it
				return serverFavorites().isEmpty() && !prefs.getBoolean("fav", true);
			}
		});
		// An empty string, not a missing key: the name is overwritten and not removed.
		assertEquals("", prefs.getString("name", null));
		assertEquals(0, list(favorites).getCount() - list(favorites).getFooterViewsCount());
	}

	@Test
	public void namesEmptyOrTakenNoChannelAndTheServerRefusingAreReported() throws Exception {
		FavoriteActivity favorites = openFavorites();
		list(favorites);
		favorites.findViewById(R.id.iv_favorite_create).performClick();
		Intent[] started = new Intent[1];
		NameFavoriteActivity name = next(favorites, NameFavoriteActivity.class, started);
		// With no name typed, done shows a dialog and does not open the next screen.
		name.findViewById(R.id.iv_namefav_done).performClick();
		assertEquals(name.getString(R.string.tips_camera_name), dialogText());
		((EditText) name.findViewById(R.id.edt_name)).setText(" Shop ");
		name.findViewById(R.id.iv_namefav_done).performClick();
		assertEquals(name.getString(R.string.txt_fav_name_dulip), dialogText());
		((EditText) name.findViewById(R.id.edt_name)).setText("Garage");
		name.findViewById(R.id.iv_namefav_done).performClick();
		ChooseChannelActivity choose = next(name, ChooseChannelActivity.class, started);
		// With no channel chosen, done shows a dialog and the screen stays open.
		choose.findViewById(R.id.iv_choosechannel_done).performClick();
		assertEquals(choose.getString(R.string.tips_camera_channel), dialogText());
		assertFalse(choose.isFinishing());

		favorites.findViewById(R.id.iv_favorite_edit).performClick();
		list(favorites).getChildAt(0).findViewById(R.id.btn_next).performClick();
		RenameFavorActivity rename = next(favorites, RenameFavorActivity.class, started);
		((EditText) rename.findViewById(R.id.edt_name)).setText("");
		rename.findViewById(R.id.iv_namefav_done).performClick();
		// An empty new name is refused with its own dialog text.
		assertEquals(rename.getString(R.string.txt_none_name), dialogText());

		// the favourite was deleted from another phone: the server refuses to delete it again
		serverFavorites().clear();
		list(favorites).getChildAt(0).findViewById(R.id.noteLayout).performClick();
		clickDialog(R.id.btn_right);
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		// The failure is shown as a network-error toast.
		assertEquals(favorites.getString(R.string.txt_network_error), ShadowToast.getTextOfLatestToast());
		// The local list is empty even so.
		assertTrue(FavoriteActivity.mFavoriteList.isEmpty());
	}
}
