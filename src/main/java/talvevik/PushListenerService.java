/*
 * Turns GCM push messages into system notifications for camera events. onMessageReceived takes the
 * device uid, alert text and event code from the payload and passes them to
 * showWarningNotification. That method looks the uid up in the local device table for a display
 * name, viewer credentials and notification mode, then prefers a nickname from
 * MainActivity.DeviceList. A notification is posted only when a matching row has a password, and
 * tapping it opens MainActivity with the device details and event as extras. Any exception on that
 * path is printed and dropped, so no notification appears.
 */
package talvevik;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.tutk.IOTC.R;
import com.tutk.P2PCam264.DELUX.MainActivity;
import com.tutk.P2PCam264.object.DeviceInfo;

public class PushListenerService extends GcmListenerService {

    private static final String tag = PushListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        Log.d(tag, "onMessageReceived");

        // A message without a bundle is ignored; single keys may still be missing, and a null uid
        // throws inside showWarningNotification, where the catch absorbs it.
        if (bundle != null) {
            String uid = bundle.getString("uid");
            String msg = bundle.getString("alert");
            String event = bundle.getString("MSG");

            showWarningNotification(uid, msg, event);
        }
    }

    private void showWarningNotification(String uid, String msg, String event) {
        try {
            DatabaseManager dbManager = new DatabaseManager(this);
            SQLiteDatabase db = dbManager.getReadableDatabase();
            // The LIMIT is placed in the orderBy argument, so at most the first 12 rows by _id are
            // read and a device beyond the twelfth is not found.
            Cursor c = db.query("device", new String[]{"_id", "dev_nickname", "dev_uid", "dev_name", "dev_pwd", "view_acc", "view_pwd", "event_notification", "camera_channel", "snapshot", "ask_format_sdcard"}, null, null, null, null, "_id LIMIT 12");

            String name = null;
            String view_account = null;
            String view_password = null;
            int alarm_notification = -1;
            while (c.moveToNext()) {
                // UIDs are compared ignoring case, and the first matching row wins.
                if (uid.equalsIgnoreCase(c.getString(2))) {
                    name = c.getString(1);
                    view_account = c.getString(5);
                    view_password = c.getString(6);
                    alarm_notification = c.getInt(7);
                    break;
                }
            }
            c.close();
            db.close();

            // A nickname from the in-memory list replaces the database name, even when no row
            // matched.
            for (DeviceInfo device : MainActivity.DeviceList) {
                if (uid.equalsIgnoreCase(device.UID)) {
                    name = device.NickName;
                    break;
                }
            }

            String alertMessage;
            // With a name, the text reads like "Door Warning: motion!"; without one, it reads like
            // "Warning: motion (ABC123).".
            if (name != null) {
                alertMessage = name + " Warning: " + msg + "!";
            } else {
                // The upper-cased uid is also what gets logged and placed in the notification
                // extras below.
                uid = uid.toUpperCase();
                alertMessage = "Warning: " + msg + " (" + uid + ").";
            }
            Log.i("GCM", "uid=" + uid + ", msg=" + alertMessage + ", event=" + event);

            // view_password is non-null only when a row matched and its view_pwd column held a
            // value, so unknown devices produce no notification.
            if (view_password != null) {
                NotificationManager nfManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The current time cast to int serves as both the notification id and the
                // PendingIntent request code, so separate messages get separate notifications,
                // each carrying its own extras.
                int notifyId = (int) System.currentTimeMillis();

                Bundle bundles = new Bundle();
                bundles.putString("name", name);
                bundles.putString("dev_uid", uid);
                bundles.putString("view_acc", view_account);
                bundles.putString("view_pwd", view_password);
                bundles.putString("event", event);
                bundles.putString("action", "notification");
                Log.i("AAA", "NotificationManager notification");
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                intent.putExtras(bundles);
                // SINGLE_TOP delivers the intent through onNewIntent to a MainActivity already at
                // the top, instead of creating another instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Builder builder = new Notification.Builder(this);
                Notification notify = builder
						.setContentIntent(pendingIntent)
                        .setSmallIcon(com.wwm.nightowlx.R.drawable.ic_push)
						.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), com.wwm.nightowlx.R.drawable.ic_launcher))
						.setTicker(alertMessage)
						.setAutoCancel(true)
						.setContentTitle(this.getText(R.string.app_name))
						.setContentText(alertMessage)
						.build();

                // Maps the event_notification column: 0 gives lights, 1 sound and 2 vibrate, and
                // any other value uses all defaults.
                if (alarm_notification == 0) {
                    notify.defaults = Notification.DEFAULT_LIGHTS;
                } else if (alarm_notification == 1) { //Sound
                    notify.defaults = Notification.DEFAULT_SOUND;
                } else if (alarm_notification == 2) { //Vibrate
                    notify.defaults = Notification.DEFAULT_VIBRATE;
                } else {
                    notify.defaults = Notification.DEFAULT_ALL;
                }

                nfManager.notify(notifyId, notify);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
