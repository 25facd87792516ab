package com.tutk.P2PCam264.DELUX.account;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking calls to the cloud account server (accounts, their devices and favourites). Each call
 * POSTs a form to <cloud.server>/<path> and returns the JSON text of the reply, or null when the
 * server can't be reached. Call them off the UI thread.
 */
public class VSaaS_JSON_API {

	/**
	 * Milliseconds, used for both connecting and reading, so each of the two steps may wait up to
	 * 10 s.
	 */
	private static final int TIMEOUT = 10000;

	/** Base URL of the cloud server, from the system property "cloud.server". */
	public static String baseUrl() {
		// Without the property, calls go to port 8090 on localhost, which on a phone is the phone
		// itself.
		return System.getProperty("cloud.server", "http://localhost:8090");
	}

	/** {"code":200} signed in, -1 wrong e-mail or password, -2 account not activated. */
	public static String UserAPI_Login(String email, String password) {
		return post("/user/login", "email", email, "password", password);
	}

	/** {"code":200} created (not yet activated; an activation mail is sent), -1 e-mail already registered. */
	public static String UserAPI_CreateAccount(String email, String password) {
		return post("/user/create", "email", email, "password", password);
	}

	/** Resends the activation mail: 200 sent, -1 e-mail not registered, -9 already activated. */
	public static String UserAPI_ActivateAccount(String email) {
		return post("/user/activate", "email", email);
	}

	/** Mails a new password: 200 sent, -1 e-mail not registered. */
	public static String UserAPI_ForgotPassword(String email) {
		return post("/user/forgot", "email", email);
	}

	/** 200 with "my": [{name, uid, account, password}], -1 wrong e-mail or password. */
	public static String DevicecAPI_Get(String email, String password) {
		return post("/device/get", "email", email, "password", password);
	}

	/** 200 added, -1 unknown account, -6 device already added. */
	public static String DevicecAPI_Add(String email, String uid, String account, String password, String name) {
		return post("/device/add", "email", email, "uid", uid, "account", account, "password", password, "name", name);
	}

	/** 200 removed, -1 unknown account. */
	public static String DevicecAPI_Del(String email, String uid) {
		return post("/device/del", "email", email, "uid", uid);
	}

	/** 200 renamed, -1 unknown account or device. */
	public static String DevicecAPI_UpdateName(String email, String uid, String name) {
		return post("/device/update_name", "email", email, "uid", uid, "name", name);
	}

	/** 200 changed, -1 unknown account or device, -4 old password wrong. */
	public static String DevicecAPI_UpdatePassword(String email, String uid, String oldPassword, String newPassword) {
		return post("/device/update_password", "email", email, "uid", uid, "old_password", oldPassword,
				"new_password", newPassword);
	}

	/** JSON array [{favName, favId}]. */
	public static String FavoriteAPI_Get(String email) {
		return post("/favorite/get", "email", email);
	}

	/** {favId, favName, viewMode, channelInfo: [{uid, devName, account, password, channel, monitorIndex}]}. */
	public static String FavoriteAPI_GetItem(String email, String favId) {
		return post("/favorite/get_item", "email", email, "favId", favId);
	}

	/** {"code":200, "favId":n}; favJson is {favName, viewMode, channelInfo: [...]}. */
	public static String FavoriteAPI_Create(String email, String favName, String viewMode, String favJson) {
		return post("/favorite/create", "email", email, "favName", favName, "viewMode", viewMode, "fav", favJson);
	}

	/** {"code":200}, -1 unknown account or favourite. */
	public static String FavoriteAPI_UpdateName(String email, String favId, String favName) {
		return post("/favorite/update_name", "email", email, "favId", favId, "favName", favName);
	}

	/** {"code":200}, -1 unknown account or favourite. */
	public static String FavoriteAPI_Del(String email, String favId) {
		return post("/favorite/del", "email", email, "favId", favId);
	}

	/** Removes the channel at monitorIndex from a favourite: {"code":200}, -1 unknown. */
	public static String FavoriteAPI_DelMonitor(String email, String favId, String monitorIndex) {
		return post("/favorite/del_monitor", "email", email, "favId", favId, "monitorIndex", monitorIndex);
	}

	/** POSTs name/value pairs as a form and returns the reply body, or null on a network failure. */
	private static String post(String path, String... nameValues) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// nameValues alternate name and value and must hold an even count. An odd count throws
			// ArrayIndexOutOfBoundsException, which the IOException catch does not take.
			for (int i = 0; i < nameValues.length; i += 2) {
				if (i > 0) form.append('&');
				form.append(nameValues[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(nameValues[i + 1]), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			// For HTTP status 400 and above this throws an IOException, so error statuses also
			// return null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the reply declares.
			return new String(bos.toByteArray(), "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			// Runs on success and failure, after the return value is computed.
			if (conn != null) conn.disconnect();
		}
	}
}
