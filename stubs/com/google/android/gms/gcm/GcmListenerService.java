/*
 * Stand-in for Google Play Services' com.google.android.gms.gcm.GcmListenerService (Play Services
 * is not served by Maven Central). Only the members the app calls.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Base service that receives GCM push messages: subclasses override onMessageReceived. A test
 * delivers a message by calling onMessageReceived on the created service.
 */
public abstract class GcmListenerService extends Service {

	/** Called with each received message: the sender and the data payload. */
	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
