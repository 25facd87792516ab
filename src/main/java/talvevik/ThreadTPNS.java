package talvevik;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Maps (mode 2) or unmaps (mode 1) a camera UID to this phone on the push-mapping server, so the
 * phone gets (or stops getting) that camera's alerts. Fire and forget: the reply is not used.
 */
public class ThreadTPNS extends Thread {

	public static final int MODE_UNMAP = 1;
	public static final int MODE_MAP = 2;

	private static final String TAG = "ThreadTPNS";

	private final Context context;
	private final String deviceUid;
	private final int mode;

	/** Base URL of the push-mapping server, from the system property "push.server". */
	public static String baseUrl() {
		// The property is read on every call, so a change takes effect with the next request.
		return System.getProperty("push.server", "http://localhost:8091");
	}

	public ThreadTPNS(Context context, String deviceUid, int mode) {
		// Holds the application context so that the thread does not keep a closed activity alive.
		this.context = context.getApplicationContext();
		this.deviceUid = deviceUid;
		this.mode = mode;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			// Any mode other than MODE_MAP sends rm_mapping.
			String cmd = (mode == MODE_MAP) ? "mapping" : "rm_mapping";
			String url = baseUrl() + "/tpns/apns.php/tpns?cmd=" + cmd + "&os=android&appid=YOUR_APP_ID"
					+ "&uid=" + URLEncoder.encode(deviceUid, "UTF-8")
					+ "&udid=" + URLEncoder.encode(DatabaseManager.uid_Produce(context), "UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// openConnection does not send anything. getResponseCode is what makes the request go
			// out.
			Log.i(TAG, cmd + " " + deviceUid + ": " + conn.getResponseCode());
		} catch (Exception e) {
			// A failure is only logged and never retried, so the server may still hold the old
			// mapping.
			Log.i(TAG, "mode " + mode + " " + deviceUid + " failed: " + e);
		} finally {
			// Runs on both success and failure, so the connection is released either way.
			if (conn != null) conn.disconnect();
		}
	}
}
