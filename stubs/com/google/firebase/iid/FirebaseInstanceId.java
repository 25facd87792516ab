/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (Firebase is not served by
 * Maven Central). Only the members the app calls.
 */
package com.google.firebase.iid;

import java.util.UUID;

/** Hands out this app instance's push token; here a token made locally, fixed for the process. */
public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private final String token = "local-" + UUID.randomUUID().toString().replace("-", "");

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public String getToken() {
		// Never null here, while Firebase's getToken gives null until a token exists.
		return token;
	}
}
