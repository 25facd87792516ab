package com.tutk.P2PCam264.receiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tutk.P2PCam264.DELUX.SplashScreenActivity;

/**
 * Remembers for the process whether the app was started through its launcher (the splash screen sets
 * {@link #STATUS_NORMAL}). A process that Android recreated straight into an inner screen still has
 * {@link #STATUS_FORCE_KILLED}, and its static state (cameras, devices) is gone.
 */
public class AppStatusManager {

	public static final int STATUS_FORCE_KILLED = -1;
	public static final int STATUS_NORMAL = 1;

	private static final AppStatusManager sInstance = new AppStatusManager();

	/**
	 * Starts as killed in every new process. Only setAppStatus(STATUS_NORMAL) from the splash
	 * screen changes it.
	 */
	private int mAppStatus = STATUS_FORCE_KILLED;

	public static AppStatusManager getInstance() {
		return sInstance;
	}

	public void setAppStatus(int appStatus) {
		mAppStatus = appStatus;
	}

	public int getAppStatus() {
		return mAppStatus;
	}

	/**
	 * Called by the base activities in onCreate: an activity restored from saved state in a recreated
	 * process is finished and the app starts again from the splash screen.
	 * @return whether the activity was finished
	 */
	boolean restartIfKilled(Activity activity, Bundle savedInstanceState) {
		// A fresh launch with no saved state, or a process that passed the splash screen, goes on
		// as usual.
		if (savedInstanceState == null || mAppStatus != STATUS_FORCE_KILLED) {
			return false;
		}
		Intent intent = new Intent(activity, SplashScreenActivity.class);
		// CLEAR_TASK drops the restored back stack, so no other screen of the dead process is
		// recreated after the splash.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		// Finished right away so the restored screen never runs without its static state.
		activity.finish();
		return true;
	}
}
