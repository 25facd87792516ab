/*
 * Stand-in for Google Play Services' com.google.android.gms.common.ConnectionResult (Play Services
 * is not served by Maven Central). Only the constant the app uses.
 */
package com.google.android.gms.common;

/** Result codes of Play Services checks. */
public class ConnectionResult {
	public static final int SUCCESS = 0;
}
