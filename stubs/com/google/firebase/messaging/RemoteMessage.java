/*
 * Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage
 * (Firebase is not served by Maven Central). Only the members the app calls, plus constructors
 * for tests.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/** A push message: its data payload and an optional notification part. */
public class RemoteMessage {

	/** The notification part of a message (title and body). */
	public static class Notification {
		private final String title;
		private final String body;

		public Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}

	private final Map<String, String> data;
	private final Notification notification;

	/** A data-only message. */
	public RemoteMessage(Map<String, String> data) {
		this(data, null);
	}

	public RemoteMessage(Map<String, String> data, Notification notification) {
		this.data = data == null ? new HashMap<String, String>() : data;
		this.notification = notification;
	}

	public Map<String, String> getData() {
		return data;
	}

	/** The notification part, or null for a data-only message. */
	public Notification getNotification() {
		return notification;
	}
}
