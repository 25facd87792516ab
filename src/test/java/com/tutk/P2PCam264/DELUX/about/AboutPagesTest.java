/*
 * Opens the about, terms and help pages through the app's own intents and checks what each one
 * shows. Each test builds its first activity from an explicit intent. Every later activity is
 * built from the intent the previous one started, so the order of clicks decides which screen
 * comes next.
 */
package com.tutk.P2PCam264.DELUX.about;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.DELUX.TestEnv;
import com.tutk.P2PCam264.DELUX.account.LoginActivity;
import com.tutk.P2PCam264.DELUX.account.TermUseActivity;
import com.tutk.P2PCam264.DELUX.devicelist.DeviceLoginActivity;
import com.tutk.P2PCam264.DELUX.devicelist.NameDeviceActivity;
import com.wwm.nightowlx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about page from the main screen's drawer, the terms and help pages, and their other starts. */
@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.start();
	}

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	@Test
	public void aboutPageShowsTheVersionAndOpensTermsAndHelp() throws Exception {
		// With a saved sign-in the main screen loads the camera. The wait for one camera lets that
		// finish before the drawer is used.
		TestEnv.signedInWithCamera();
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		TestEnv.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.CameraList.size() == 1;
			}
		});
		main.findViewById(R.id.bar_btn).performClick();
		main.findViewById(R.id.btn_about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The version line is read from the about page's text view as shown.
		assertEquals("Version 2.2.12.3", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());

		about.findViewById(R.id.btn_about_terms).performClick();
		TermUseActivity terms = Robolectric.buildActivity(TermUseActivity.class,
				shadowOf(about).getNextStartedActivity()).setup().get();
		// Opened from the about page, the terms page loads its URL in the web view and hides its
		// tips layout.
		assertEquals("http://eula.vendor.example",
				shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.GONE, terms.findViewById(R.id.layout_tips).getVisibility());

		about.findViewById(R.id.btn_about_help).performClick();
		WebViewActivity help = Robolectric.buildActivity(WebViewActivity.class,
				shadowOf(about).getNextStartedActivity()).setup().get();
		// The help page is loaded as data with a base URL, so its HTML is searched for the
		// heading. The page text is the failure message.
		String page = shadowOf((WebView) help.findViewById(R.id.webview_help)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<h3>Help</h3>"));
	}

	@Test
	public void theLoginScreensTermsLinkAndTheDeviceLoginsHelpButtonOpenThePages() throws Exception {
		// Without a saved sign-in, the main screen starts the login screen at once, and that
		// intent builds it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.layout_login_terms).performClick();
		TermUseActivity terms = Robolectric.buildActivity(TermUseActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, terms.findViewById(R.id.layout_tips).getVisibility());
		// The back button finishes the terms page.
		terms.findViewById(R.id.iv_terms_back).performClick();
		assertTrue(terms.isFinishing());

		// The naming screen is built directly with the camera's uid. Done starts the device login
		// screen, whose help button starts the web view page.
		Intent named = new Intent(main, NameDeviceActivity.class).putExtra("uid", TestEnv.CAM);
		NameDeviceActivity name = Robolectric.buildActivity(NameDeviceActivity.class, named).setup().get();
		((EditText) name.findViewById(R.id.edt_name)).setText("Porch");
		name.findViewById(R.id.iv_name_done).performClick();
		DeviceLoginActivity deviceLogin = Robolectric.buildActivity(DeviceLoginActivity.class,
				shadowOf(name).getNextStartedActivity()).setup().get();
		deviceLogin.findViewById(R.id.btn_device_login_help).performClick();
		assertEquals(WebViewActivity.class.getName(),
				shadowOf(deviceLogin).getNextStartedActivity().getComponent().getClassName());
	}
}
