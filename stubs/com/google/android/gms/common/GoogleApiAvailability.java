/*
 * Stand-in for Google Play Services' com.google.android.gms.common.GoogleApiAvailability (Play
 * Services is not served by Maven Central). Only the members the app calls.
 */
package com.google.android.gms.common;

import android.content.Context;

/** Tells whether Play Services can be used; the stand-ins above always can. */
public class GoogleApiAvailability {

	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS, unlike Play Services, which checks the device.
		return ConnectionResult.SUCCESS;
	}
}
