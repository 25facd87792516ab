package com.tutk.P2PCam264.receiver;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the main screen (support fragments): gives it a log TAG and starts the app again from the
 * splash screen when Android restores it into a recreated process.
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected final String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate. Subclasses should check isFinishing() before using static
		// state, since the screen may be finished.
		AppStatusManager.getInstance().restartIfKilled(this, savedInstanceState);
	}
}
