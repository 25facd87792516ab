/*
 * Turns Firebase push data into a device alert notification. onMessageReceived collects the uid,
 * alert, event_type and MSG values from the data payload and passes them to notifyDeviceEvent.
 * That method looks the uid up in the local "device" table and in MainActivity.DeviceList, builds
 * the message text, and posts a notification that opens MainActivity with the device's viewing
 * account and password. A notification is posted only when a table row matched and its view_pwd is
 * non-null.
 */
package push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import talvevik.DatabaseManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tutk.IOTC.R;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.object.DeviceInfo;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private final String tag = MyFirebaseMessagingService.class.getSimpleName();
	private String buffer ="";
	private Context context;
	public MyFirebaseMessagingService() {
		super();
	}
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		Log.i(tag, "==onMessageReceived==");
		
		context = getApplicationContext();
		
		if ( remoteMessage != null ) 
		{
			if(remoteMessage.getData().size() > 0)
			{
				String dev_type = null;
				String dev_uid = null;
				String dev_alert = null;
				String event = null;

				// Keys are matched exactly and case-sensitively; any other key is only logged, and
				// a value whose key never appears stays null.
				for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet())
				{
					String key = entry.getKey();
				
					if ("uid".equals(key)) 
					{
						dev_uid = entry.getValue();
					} 
					else if ("alert".equals(key)) 
					{
						dev_alert = entry.getValue();
					} 
					else if ("event_type".equals(key))
					{
						dev_type = entry.getValue();
					} 
					else if ("MSG".equals(key)) 
					{
						event = entry.getValue();
					}
					else if ("".equals(key)) 
					{
						// parsed only for validation; the value is discarded
						Double.valueOf(entry.getValue()).doubleValue();
					}
					
					Log.i(tag, "onMessageReceived Key=" + entry.getKey()
								+ " Value=" + entry.getValue());
				}
			
				Log.i(tag, "dev_uid= " + dev_uid + " dev_type = " + dev_type + " dev_alert = " + dev_alert 
								+  " event = " + event);
				// Runs for every non-empty data payload, even when uid or alert is absent;
				// dev_type is only logged and never passed on.
				notifyDeviceEvent(dev_uid, dev_alert, event);
				
				
			}
		}

		// The notification part of the message is only logged and never shown by this code.
		if(remoteMessage.getNotification() != null) 
		{
			Log.i(tag, "Message Notification getBody: " + remoteMessage.getNotification().getBody()); 
		    Log.i(tag, "Message Notification getTitle: " + remoteMessage.getNotification().getTitle());
        } 
	}

	@Override
	public void onDeletedMessages() {
		super.onDeletedMessages();
		Log.i(tag, "==onDeletedMessages==");
	}

	//Notify to user if there is an alert.
	private void notifyDeviceEvent(String uid, String alert, String event) {

		try 
		{
			DatabaseManager dbMgr = new DatabaseManager(this);
			SQLiteDatabase db = dbMgr.getReadableDatabase();
			String[] columns = { 	"_id", 
									"dev_nickname", //1 
									"dev_uid", //2 
									"dev_name", //3
									"dev_pwd", //4
									"view_acc", //5
									"view_pwd", //6 
									"event_notification", //7 
									"camera_channel", //8
									"snapshot",  //9
									"ask_format_sdcard", //10
									};
			// The order-by argument "_id LIMIT 12" also limits the query, so only the first 12
			// rows by _id are searched and a device stored after them never matches.
			Cursor cursor = db.query(	"device", 
										columns, 
										null, 
										null, 
										null, 
										null, 
										"_id LIMIT 12");

			String dev_nickname = null;
			String view_acc = null;
			String view_pwd = null;
			int event_notification = -1;

			try
			{
				// The first row whose dev_uid equals uid, ignoring case, wins; the indexes passed
				// to getString and getInt follow the order of the columns array.
				while (cursor.moveToNext()) 
				{
					// Throws if uid is null, for example when the push data has no "uid" key; the
					// finally closes the cursor, then the catch below swallows it and nothing is
					// shown.
					if (uid.equalsIgnoreCase(cursor.getString(2)))
					{
						dev_nickname = cursor.getString(1);//name
						view_acc = cursor.getString(5);//view_acc
						view_pwd = cursor.getString(6);//view_pwd
						event_notification = cursor.getInt(7);//notification
						break;
					}
				}
			}
			finally
			{
				// Runs even when the loop throws, so the cursor and database are released before
				// the outer catch sees the exception.
				cursor.close();
				db.close();// close the database
			}
			
			// A nickname from the in-memory list overrides the one from the table. It cannot cause
			// a notification by itself, because view_pwd still comes only from the table.
			for(DeviceInfo deviceInfo : MainActivity.DeviceList)
			{
				if(uid.equalsIgnoreCase(deviceInfo.UID))
				{
					dev_nickname = deviceInfo.NickName;
					break;
				}
			}
			
			String msg = null;
			// For example, nickname "Front" and alert "Motion" give "Front Warning: Motion!". With
			// no nickname, uid "abc123" gives "Warning: Motion (ABC123).", and the upper-cased uid
			// is also what goes into the bundle.
			if(dev_nickname != null)
				msg = dev_nickname + " Warning: " + alert + "!";
			else
			{
				uid = uid.toUpperCase();
				msg = "Warning: " + alert + " (" + uid + ").";
			}
			
			Log.i(tag, "uid=" + uid + ", msg=" + msg + ", event=" + event);
			if (view_pwd != null) 
			{
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// The current time in milliseconds, cut to an int, serves as both the notification
				// id and the PendingIntent request code. Each alert therefore keeps its own entry
				// and extras, though two alerts in the same millisecond share an id and the later
				// one replaces the earlier.
				int notifyId = (int) System.currentTimeMillis();
				
				//put data into bundle for pass to MainActivity by intent
				Bundle bundle = new Bundle();
				bundle.putString("name", dev_nickname);
				bundle.putString("dev_uid", uid);
				bundle.putString("view_acc", view_acc);
				bundle.putString("view_pwd", view_pwd);
				bundle.putString("event", event);
				bundle.putString("action", "notification");

				Log.i(tag, "NotificationManager notification");
				Intent intent = new Intent();
				intent.setClass(MyFirebaseMessagingService.this, MainActivity.class);
				intent.putExtras(bundle);
				// If MainActivity is already on top, the intent goes to that instance instead of
				// starting a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(	MyFirebaseMessagingService.this, 
																			notifyId, 
																			intent, 
																			PendingIntent.FLAG_UPDATE_CURRENT);
				Notification.Builder builder = new Notification.Builder(MyFirebaseMessagingService.this);
		    	
				// From Android O on, a notification must name a channel, so the low-importance
				// channel is created (repeat calls reuse it) and set on the builder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					NotificationChannel notificationChannel = new NotificationChannel("PUSH_NOTIFY_ID",
							"PUSH_NOTIFY_NAME", NotificationManager.IMPORTANCE_LOW);
					manager.createNotificationChannel(notificationChannel);
					builder.setChannelId("PUSH_NOTIFY_ID");
				}
				
				builder.setContentIntent(contentIntent)
					   .setSmallIcon(com.wwm.nightowlx.R.drawable.ic_push)
					   .setLargeIcon(BitmapFactory.decodeResource(getResources(),com.wwm.nightowlx.R.drawable.ic_launcher))
					   .setTicker(msg)
					   .setAutoCancel(true)
					   .setContentTitle(getText(R.string.app_name))
					   .setContentText(msg);

				Notification notify = builder.build();
				
				// Within this branch the value comes from the matched row: 0 gives lights, 1 sound
				// and 2 vibration, and any other value gives all three defaults.
				if(event_notification == 0)
					notify.defaults = Notification.DEFAULT_LIGHTS;
				else if(event_notification == 1)
					notify.defaults = Notification.DEFAULT_SOUND;
				else if(event_notification == 2)
					notify.defaults = Notification.DEFAULT_VIBRATE;
				else
					notify.defaults = Notification.DEFAULT_ALL;
				manager.notify(notifyId, notify);
			}
			
		} 
		catch (Exception e) 
		{
			// Any failure, such as a database error, is only printed, and no notification is shown
			// for that message.
			e.printStackTrace();
		}
	}
}
