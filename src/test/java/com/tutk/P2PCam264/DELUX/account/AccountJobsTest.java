/*
 * Walks the account flows against the local servers, from the splash through the login, create,
 * reset and resend screens to the main screen, account page and guide. Activities are built one at
 * a time from the intent the app last started (next), and a finished child's result is copied to
 * its parent (returnTo). The steps therefore follow the app's own order of screens. message()
 * waits for the latest dialog, reads it and closes it. Checks compare the server's account
 * records, the "Login Email" preferences and the local tables.
 */
package com.tutk.P2PCam264.DELUX.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.P2PCam264.DELUX.GuideActivity;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.DELUX.SplashScreenActivity;
import com.tutk.P2PCam264.DELUX.TestEnv;
import com.tutk.P2PCam264.object.MyCamera;
import com.wwm.nightowlx.R;
import com.wwm.nightowlx.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import talvevik.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: sign in, create an account, reset a password, resend activation, log out, the guide. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private static final String NEW_EMAIL = "new.user@example.com";

	/**
	 * The app's saved sign-in preferences, read to check what sign-in, reset and log-out store or
	 * remove.
	 */
	private SharedPreferences login;
	/**
	 * Kept so a test can take the main screen through pause, stop and destroy.
	 */
	private ActivityController<MainActivity> mainController;

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
		login = RuntimeEnvironment.getApplication().getSharedPreferences("Login Email", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	/** The launcher's splash, then the main screen it opens. */
	private MainActivity launch() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Two seconds of simulated time let the splash start its next activity. The main screen is
		// built from that intent.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		return mainController.get();
	}

	/** Creates the activity the app started last, with the app's own intent. */
	private static <T extends Activity> T next(Class<T> cls) {
		// Reads the application's queue of started activities, so a start from any activity is
		// found. Each call consumes one entry, in order. The class check fails at once if the app
		// went elsewhere.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the finished child's result to the activity that started it. */
	private static void returnTo(Activity parent, final Activity child) throws Exception {
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return child.isFinishing();
			}
		});
		// Passes the child's own start intent, result code and data to the parent once the child
		// is finishing.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Waits for a message dialog, returns its text and closes it. */
	private static String message() throws Exception {
		// Waits for a showing dialog that has a text view, since replies can arrive later. Dialogs
		// without a single button are dismissed instead of clicked.
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.txt_content) != null;
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		String text = ((TextView) d.findViewById(R.id.txt_content)).getText().toString();
		View ok = d.findViewById(R.id.btn_single);
		if (ok != null) ok.performClick(); else d.dismiss();
		return text;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void waitForCamera() throws Exception {
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Ready when exactly one camera is listed and the first device reports online.
				return MainActivity.CameraList.size() == 1 && MainActivity.DeviceList.get(0).Online;
			}
		});
	}

	/** Main screen without a saved account -> login screen -> sign-in form. */
	private LoginAccountActivity openForm() {
		launch();
		LoginActivity entry = next(LoginActivity.class);
		entry.findViewById(R.id.btn_signin).performClick();
		return next(LoginAccountActivity.class);
	}

	/** Signs in from a fresh start with the account holding the camera; returns the main screen. */
	private MainActivity signIn() throws Exception {
		// The account is activated and holds the camera before launch, so the list loaded after
		// sign-in contains it.
		TestEnv.cloud.addAccount(TestEnv.EMAIL, TestEnv.PASSWORD, true);
		TestEnv.cloud.addDevice(TestEnv.EMAIL, "Front door", TestEnv.CAM, "admin", "123456");
		MainActivity main = launch();
		LoginActivity entry = next(LoginActivity.class);
		entry.findViewById(R.id.btn_signin).performClick();
		LoginAccountActivity form = next(LoginAccountActivity.class);
		type(form, R.id.edt_login_email, TestEnv.EMAIL);
		type(form, R.id.edt_login_password, TestEnv.PASSWORD);
		form.findViewById(R.id.btn_login).performClick();
		// Results pass back in order: the form to the login screen, then the login screen to the
		// main screen.
		returnTo(entry, form);
		returnTo(main, entry);
		waitForCamera();
		return main;
	}

	@Test
	public void signInLoadsTheAccountsCamerasAndConnectsThem() throws Exception {
		signIn();

		assertEquals(TestEnv.EMAIL, login.getString("email", null));
		assertEquals(TestEnv.PASSWORD, login.getString("password", null));
		assertEquals(TestEnv.CAM, MainActivity.CameraList.get(0).getUID());
		assertTrue(MainActivity.CameraList.get(0).isSessionConnected());
		SQLiteDatabase db = new DatabaseManager(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// One device row for the camera shows the list was saved to the local table.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "device", "dev_uid = ?", new String[]{TestEnv.CAM}));
		db.close();
	}

	@Test
	public void signInErrors() throws Exception {
		// a wrong saved password: the server refuses the device list and the sign-in form opens again
		TestEnv.cloud.addAccount(TestEnv.EMAIL, TestEnv.PASSWORD, true);
		login.edit().putString("email", TestEnv.EMAIL).putString("password", "wrong1").commit();
		launch();
		// The refusal arrives later, so this waits until the app starts some activity.
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		next(LoginActivity.class);
		// The form is expected to carry the saved email while no camera is loaded.
		LoginAccountActivity form = next(LoginAccountActivity.class);
		assertEquals(TestEnv.EMAIL, ((EditText) form.findViewById(R.id.edt_login_email)).getText().toString());
		assertTrue(MainActivity.CameraList.isEmpty());

		// Retrying with the form as it is gives the login-failed message.
		form.findViewById(R.id.btn_login).performClick();
		assertEquals(form.getString(R.string.scr_login_failed), message());

		// no network: the form says so
		TestEnv.cloud.stop();
		// The right password with the server stopped gives the network error, and the form stays
		// open.
		type(form, R.id.edt_login_password, TestEnv.PASSWORD);
		form.findViewById(R.id.btn_login).performClick();
		assertEquals(form.getString(R.string.txt_network_error), message());
		assertFalse(form.isFinishing());
	}

	@Test
	public void withoutNetworkTheMainScreenConnectsTheCamerasSavedLastTime() throws Exception {
		TestEnv.signedInWithCamera();
		launch();
		waitForCamera();
		mainController.pause().stop().destroy(); // saves the device list
		TestEnv.cloud.stop();

		launch();
		waitForCamera();
		assertEquals(TestEnv.CAM, MainActivity.CameraList.get(0).getUID());
		assertTrue(MainActivity.CameraList.get(0).isSessionConnected());
	}

	@Test
	public void createAnAccountThenSignInWithIt() throws Exception {
		launch();
		LoginActivity entry = next(LoginActivity.class);
		entry.findViewById(R.id.btn_create).performClick();
		TermUseActivity terms = next(TermUseActivity.class);
		// From the create button, the terms page shows its tips. Accepting returns to the login
		// screen, which then opens the create form.
		assertEquals(View.VISIBLE, terms.findViewById(R.id.layout_tips).getVisibility());
		terms.findViewById(R.id.btn_right).performClick();
		returnTo(entry, terms);

		CreateAccountActivity create = next(CreateAccountActivity.class);
		type(create, R.id.edt_create_email, NEW_EMAIL);
		type(create, R.id.edt_create_password, "newpass1");
		type(create, R.id.edt_create_confirm, "newpass1");
		create.findViewById(R.id.btn_create_submit).performClick();
		// Waits for the dialog with the email view, shown once the server has created the account.
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.tv_email) != null;
			}
		});
		CloudServer.Account account = TestEnv.cloud.getAccount(NEW_EMAIL);
		assertEquals("newpass1", account.password);
		assertEquals(1, account.activationMails);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		returnTo(entry, create);

		// The form opened after creation is prefilled with the new email. The account is activated
		// on the server before signing in.
		LoginAccountActivity form = next(LoginAccountActivity.class);
		assertEquals(NEW_EMAIL, ((EditText) form.findViewById(R.id.edt_login_email)).getText().toString());
		TestEnv.cloud.activate(NEW_EMAIL); // the link in the activation mail
		form.findViewById(R.id.btn_login).performClick();
		returnTo(entry, form);
		// A successful sign-in finishes the login screen with RESULT_OK.
		assertTrue(entry.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
		assertEquals(NEW_EMAIL, login.getString("email", null));
	}

	@Test
	public void createAccountRefusesAnInvalidEmail() throws Exception {
		launch();
		LoginActivity entry = next(LoginActivity.class);
		entry.findViewById(R.id.btn_create).performClick();
		TermUseActivity terms = next(TermUseActivity.class);
		terms.findViewById(R.id.btn_right).performClick();
		returnTo(entry, terms);
		CreateAccountActivity create = next(CreateAccountActivity.class);
		// An address with no dot in its domain is refused, and the server holds no account for it
		// afterwards.
		type(create, R.id.edt_create_email, "new.user@example");
		type(create, R.id.edt_create_password, "newpass1");
		type(create, R.id.edt_create_confirm, "newpass1");
		create.findViewById(R.id.btn_create_submit).performClick();
		assertEquals(create.getString(R.string.txt_account_no_use), message());
		assertNull(TestEnv.cloud.getAccount("new.user@example"));
	}

	@Test
	public void resetAForgottenPasswordAndSignInWithTheMailedOne() throws Exception {
		TestEnv.cloud.addAccount(TestEnv.EMAIL, TestEnv.PASSWORD, true);
		LoginAccountActivity form = openForm();
		form.findViewById(R.id.btn_login_forgot).performClick();
		ResetPasswordActivity reset = next(ResetPasswordActivity.class);
		type(reset, R.id.edt_email, TestEnv.EMAIL);
		reset.findViewById(R.id.btn_reset).performClick();
		// The reset mails a new password and sets a flag, keyed by the email, in the sign-in
		// preferences.
		assertEquals(reset.getString(R.string.resend), message());
		String mailed = TestEnv.cloud.getAccount(TestEnv.EMAIL).mailedPassword;
		assertNotNull(mailed);
		assertTrue(login.getBoolean(TestEnv.EMAIL, false)); // the next start asks for a sign-in
		returnTo(form, reset);

		assertEquals(TestEnv.EMAIL, ((EditText) form.findViewById(R.id.edt_login_email)).getText().toString());
		type(form, R.id.edt_login_password, mailed);
		form.findViewById(R.id.btn_login).performClick();
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.getString("password", "").length() > 0;
			}
		});
		assertEquals(mailed, login.getString("password", null));
		// Signing in with the mailed password stores it and removes that flag.
		assertFalse(login.contains(TestEnv.EMAIL));
	}

	@Test
	public void resendTheActivationMail() throws Exception {
		// The account exists but is not activated, so resending shows the tip and counts one mail.
		TestEnv.cloud.addAccount(NEW_EMAIL, "newpass1", false);
		LoginAccountActivity form = openForm();
		type(form, R.id.edt_login_email, NEW_EMAIL);
		form.findViewById(R.id.btn_login_resend).performClick();
		ResendActivateActivity resend = next(ResendActivateActivity.class);
		resend.findViewById(R.id.btn_resend).performClick();
		assertEquals(resend.getString(R.string.txt_resend_tips_3), message());
		assertEquals(1, TestEnv.cloud.getAccount(NEW_EMAIL).activationMails);
		returnTo(form, resend);
		assertEquals(Activity.RESULT_OK, shadowOf(resend).getResultCode());
	}

	@Test
	public void resetAndResendShowTheirMessagesForBadAddressesAndAccounts() throws Exception {
		TestEnv.cloud.addAccount(TestEnv.EMAIL, TestEnv.PASSWORD, true);
		LoginAccountActivity form = openForm();
		form.findViewById(R.id.btn_login_forgot).performClick();
		ResetPasswordActivity reset = next(ResetPasswordActivity.class);
		// Each case pairs an entry with its expected message. The entry is the failure label, and
		// the screen must stay open after all of them.
		String[][] resetCases = {{"", reset.getString(R.string.txt_account_no)},
				{"owner@", reset.getString(R.string.txt_account_reset_err)},
				{"nobody@example.com", reset.getString(R.string.txt_account_reset_err)}};
		for (String[] c : resetCases) {
			type(reset, R.id.edt_email, c[0]);
			reset.findViewById(R.id.btn_reset).performClick();
			assertEquals(c[0], c[1], message());
		}
		assertFalse(reset.isFinishing());

		form.findViewById(R.id.btn_login_resend).performClick();
		final ResendActivateActivity resend = next(ResendActivateActivity.class);
		// An unknown account gives the not-activated message and an activated one the
		// already-activated message. None of these sends a mail to the activated account.
		String[][] resendCases = {{"", resend.getString(R.string.txt_account_empty)},
				{"owner@", resend.getString(R.string.txt_account_no_use)},
				{"nobody@example.com", resend.getString(R.string.txt_account_nonactivated)},
				{TestEnv.EMAIL, resend.getString(R.string.txt_account_already)}};
		for (String[] c : resendCases) {
			type(resend, R.id.edt_email, c[0]);
			resend.findViewById(R.id.btn_resend).performClick();
			assertEquals(c[0], c[1], message());
		}
		assertEquals(0, TestEnv.cloud.getAccount(TestEnv.EMAIL).activationMails);

		// no network: nothing is said and the screen stays
		TestEnv.cloud.stop();
		resend.findViewById(R.id.btn_resend).performClick();
		// With the server stopped, the looper is idled and then the loading dialog must close
		// without the screen finishing.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !resend.loading.isShowing();
			}
		});
		assertFalse(resend.isFinishing());
	}

	@Test
	public void logOutUnmapsWipesAndOpensTheLogin() throws Exception {
		MainActivity main = signIn();
		final MyCamera camera = MainActivity.CameraList.get(0);
		// Waits until the push server maps the camera, so the unmapping after log-out can be seen.
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !TestEnv.push.getMappedUdids(TestEnv.CAM).isEmpty();
			}
		});

		main.findViewById(R.id.btn_account).performClick();
		AccountInfoActivity account = next(AccountInfoActivity.class);
		assertEquals(TestEnv.EMAIL, ((TextView) account.findViewById(R.id.tv_account_email)).getText().toString());
		account.findViewById(R.id.btn_account_logout).performClick();
		// Confirms the log-out dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		returnTo(main, account);

		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestEnv.push.getMappedUdids(TestEnv.CAM).isEmpty();
			}
		});
		assertNull(login.getString("email", null));
		assertNull(login.getString("password", null));
		SQLiteDatabase db = new DatabaseManager(main).getReadableDatabase();
		// The device and channel tables are checked together: their row counts must sum to zero.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "device") + DatabaseUtils.queryNumEntries(db, "channel"));
		db.close();
		assertTrue(MainActivity.CameraList.isEmpty());
		assertFalse(camera.isSessionConnected());
		// The login screen must be started with "login" false. The default of true makes a missing
		// extra fail.
		assertFalse(next(LoginActivity.class).getIntent().getBooleanExtra("login", true));
	}

	@Test
	public void theGuideFollowsTheFirstSignIn() throws Exception {
		signIn();
		// The first sign-in starts the guide and sets isFirstLogin to false.
		GuideActivity guide = next(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		View dots = guide.findViewById(R.id.layout_dots);
		View gotIt = guide.findViewById(R.id.btn_got_it);
		assertEquals(4, pager.getAdapter().getCount());
		assertFalse(login.getBoolean("isFirstLogin", true));

		pager.setCurrentItem(1);
		// On page 1 the second dot uses the selected drawable and Got it stays invisible. On the
		// last page, 3, Got it shows and the dots hide.
		assertEquals(R.drawable.guide_dot_select,
				shadowOf(((android.view.ViewGroup) dots).getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, gotIt.getVisibility());
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, gotIt.getVisibility());
		assertEquals(View.INVISIBLE, dots.getVisibility());
		Spanned tip = (Spanned) ((TextView) guide.findViewById(R.id.tv_guide_four_2)).getText();
		// The last page's tip text carries exactly one colour span.
		assertEquals(1, tip.getSpans(0, tip.length(), ForegroundColorSpan.class).length);

		// Back leaves the guide open, while Got it finishes it.
		guide.onBackPressed();
		assertFalse(guide.isFinishing());
		gotIt.performClick();
		assertTrue(guide.isFinishing());
	}
}
