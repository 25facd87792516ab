/*
 * Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService
 * (Firebase is not served by Maven Central). Only the members the app calls.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base service that receives push messages: subclasses override onMessageReceived. A test
 * delivers a message by calling onMessageReceived on the created service.
 */
public class FirebaseMessagingService extends Service {

	/** Called with each received message. */
	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	/** Called when the server dropped pending messages. */
	public void onDeletedMessages() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
