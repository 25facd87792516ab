package com.tutk.P2PCam264.receiver;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the screens with a framework action bar (splash, login, password reset, event playback): gives
 * them a log TAG and starts the app again from the splash screen when Android restores a screen into a
 * recreated process.
 */
public class BaseSherlockActivity extends Activity {

	protected final String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate. When this finishes the screen, a subclass should check
		// isFinishing() before using static state.
		AppStatusManager.getInstance().restartIfKilled(this, savedInstanceState);
	}
}
