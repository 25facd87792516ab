/*
 * Stand-in: a small working replacement for the vendor's cloud account server that
 * VSaaS_JSON_API talks to (the real one can't be had). It runs on the JDK's
 * com.sun.net.httpserver and keeps accounts, their devices and their favourites in memory.
 */
package com.wwm.nightowlx.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The cloud account server: answers the form POSTs of VSaaS_JSON_API (paths /user/*, /device/*,
 * /favorite/*) with the JSON and "code" values the app switches on. Mails are not sent; an
 * account only counts the activation mails and remembers the last password mailed to it.
 */
public class CloudServer {

	/** An account with its devices and favourites. */
	public static class Account {
		public final String email;
		public String password;
		public boolean activated;
		/** Number of activation mails "sent" (on creation and on each resend). */
		public int activationMails;
		/** The new password the last forgot-password mail carried, or null. */
		public String mailedPassword;
		public final List<Device> devices = new ArrayList<Device>();
		public final List<Favorite> favorites = new ArrayList<Favorite>();

		Account(String email, String password, boolean activated) {
			this.email = email;
			this.password = password;
			this.activated = activated;
		}
	}

	/** A camera registered to an account. */
	public static class Device {
		public String name, uid, account, password;

		public Device(String name, String uid, String account, String password) {
			this.name = name;
			this.uid = uid;
			this.account = account;
			this.password = password;
		}
	}

	/** A saved set of channels shown together. */
	public static class Favorite {
		public final int favId;
		public String favName;
		public int viewMode;
		public final List<FavChannel> channelInfo = new ArrayList<FavChannel>();

		Favorite(int favId, String favName, int viewMode) {
			this.favId = favId;
			this.favName = favName;
			this.viewMode = viewMode;
		}
	}

	/** One channel of a favourite, at a monitor slot. */
	public static class FavChannel {
		public String uid, devName, account, password;
		public int channel, monitorIndex;

		public FavChannel(String uid, String devName, String account, String password, int channel, int monitorIndex) {
			this.uid = uid;
			this.devName = devName;
			this.account = account;
			this.password = password;
			this.channel = channel;
			this.monitorIndex = monitorIndex;
		}
	}

	private final HttpServer server;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private int nextFavId = 1;
	/** The favourite whose item requests fail with an HTTP error, as on a brief network error (0: none). */
	public volatile int failingItemFavId;

	private CloudServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String reply;
				try {
					reply = answer(exchange.getRequestURI().getPath(), params(exchange));
				} catch (Exception e) {
					reply = "{\"code\":-1}";
				}
				if (reply == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				byte[] body = reply.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
	}

	/** Starts a server on the given port (0 picks a free one, see getPort). */
	public static CloudServer start(int port) throws IOException {
		CloudServer cloud = new CloudServer(port);
		cloud.server.start();
		return cloud;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized Account addAccount(String email, String password, boolean activated) {
		Account account = new Account(email, password, activated);
		accounts.put(key(email), account);
		return account;
	}

	/** The account of that e-mail, or null. */
	public synchronized Account getAccount(String email) {
		return email == null ? null : accounts.get(key(email));
	}

	/** What following the activation mail's link does. */
	public synchronized void activate(String email) {
		getAccount(email).activated = true;
	}

	public synchronized Device addDevice(String email, String name, String uid, String account, String password) {
		Device device = new Device(name, uid, account, password);
		getAccount(email).devices.add(device);
		return device;
	}

	public synchronized Favorite addFavorite(String email, String favName, int viewMode) {
		Favorite favorite = new Favorite(nextFavId++, favName, viewMode);
		getAccount(email).favorites.add(favorite);
		return favorite;
	}

	private synchronized String answer(String path, Map<String, String> p) throws Exception {
		Account a = getAccount(p.get("email"));

		if ("/user/login".equals(path)) {
			if (a == null || !a.password.equals(p.get("password"))) return code(-1);
			return code(a.activated ? 200 : -2);
		} else if ("/user/create".equals(path)) {
			if (a != null) return code(-1);
			addAccount(p.get("email"), p.get("password"), false).activationMails++;
			return code(200);
		} else if ("/user/activate".equals(path)) {
			if (a == null) return code(-1);
			if (a.activated) return code(-9);
			a.activationMails++;
			return code(200);
		} else if ("/user/forgot".equals(path)) {
			if (a == null) return code(-1);
			a.password = a.mailedPassword = String.format(Locale.US, "pw%06d", new Random().nextInt(1000000));
			return code(200);
		}

		if (path.startsWith("/favorite/")) return answerFavorite(path, p, a);
		if (!path.startsWith("/device/")) return null;

		if (a == null) return code(-1);
		Device d = findDevice(a, p.get("uid"));
		if ("/device/get".equals(path)) {
			if (!a.password.equals(p.get("password")) || !a.activated) return code(-1);
			JSONArray my = new JSONArray();
			for (Device device : a.devices) {
				my.put(new JSONObject().put("name", device.name).put("uid", device.uid)
						.put("account", device.account).put("password", device.password));
			}
			return new JSONObject().put("code", 200).put("my", my).toString();
		} else if ("/device/add".equals(path)) {
			if (d != null) return code(-6);
			a.devices.add(new Device(p.get("name"), p.get("uid"), p.get("account"), p.get("password")));
			return code(200);
		} else if ("/device/del".equals(path)) {
			a.devices.remove(d);
			return code(200);
		} else if ("/device/update_name".equals(path)) {
			if (d == null) return code(-1);
			d.name = p.get("name");
			return code(200);
		} else if ("/device/update_password".equals(path)) {
			if (d == null) return code(-1);
			if (!d.password.equals(p.get("old_password"))) return code(-4);
			d.password = p.get("new_password");
			return code(200);
		}
		return null;
	}

	private String answerFavorite(String path, Map<String, String> p, Account a) throws Exception {
		if ("/favorite/get".equals(path)) {
			JSONArray list = new JSONArray();
			if (a != null) {
				for (Favorite f : a.favorites) {
					list.put(new JSONObject().put("favName", f.favName).put("favId", f.favId));
				}
			}
			return list.toString();
		}
		if (a == null) return code(-1);

		if ("/favorite/create".equals(path)) {
			Favorite f = new Favorite(nextFavId++, p.get("favName"), Integer.parseInt(p.get("viewMode")));
			JSONArray channels = new JSONObject(p.get("fav")).getJSONArray("channelInfo");
			for (int i = 0; i < channels.length(); i++) {
				JSONObject c = channels.getJSONObject(i);
				f.channelInfo.add(new FavChannel(c.getString("uid"), c.optString("devName"), c.optString("account"),
						c.optString("password"), c.getInt("channel"), c.getInt("monitorIndex")));
			}
			a.favorites.add(f);
			return new JSONObject().put("code", 200).put("favId", f.favId).toString();
		}

		Favorite f = null;
		for (Favorite each : a.favorites) {
			if (String.valueOf(each.favId).equals(p.get("favId"))) f = each;
		}
		if (f == null) return code(-1);

		if ("/favorite/get_item".equals(path)) {
			if (f.favId == failingItemFavId) return null;
			JSONArray channels = new JSONArray();
			for (FavChannel c : f.channelInfo) {
				channels.put(new JSONObject().put("uid", c.uid).put("devName", c.devName).put("account", c.account)
						.put("password", c.password).put("channel", c.channel).put("monitorIndex", c.monitorIndex));
			}
			return new JSONObject().put("favId", f.favId).put("favName", f.favName).put("viewMode", f.viewMode)
					.put("channelInfo", channels).toString();
		} else if ("/favorite/update_name".equals(path)) {
			f.favName = p.get("favName");
			return code(200);
		} else if ("/favorite/del".equals(path)) {
			a.favorites.remove(f);
			return code(200);
		} else if ("/favorite/del_monitor".equals(path)) {
			for (Iterator<FavChannel> it = f.channelInfo.iterator(); it.hasNext(); ) {
				if (String.valueOf(it.next().monitorIndex).equals(p.get("monitorIndex"))) it.remove();
			}
			return code(200);
		}
		return null;
	}

	private static Device findDevice(Account a, String uid) {
		for (Device device : a.devices) {
			if (device.uid.equalsIgnoreCase(uid)) return device;
		}
		return null;
	}

	private static String code(int code) {
		return "{\"code\":" + code + "}";
	}

	private static String key(String email) {
		return email.trim().toLowerCase(Locale.US);
	}

	/** The form fields of the query string and of the request body. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		parseForm(exchange.getRequestURI().getRawQuery(), p);
		parseForm(new String(bos.toByteArray(), "UTF-8"), p);
		return p;
	}

	private static void parseForm(String form, Map<String, String> p) throws UnsupportedEncodingException {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}
}
