/*
 * Stand-in: a small working replacement for the vendor's push-mapping server (TPNS) that
 * MainActivity registers the phone with (through HttpGetTool) and that ThreadTPNS maps camera
 * UIDs on. It runs on the JDK's com.sun.net.httpserver and keeps its state in memory.
 */
package com.wwm.nightowlx.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The push-mapping server: GET /tpns/apns.php/tpns with cmd=client (registers a phone: udid,
 * token, os, lang, model, ...), cmd=mapping or cmd=rm_mapping (subscribes or unsubscribes the
 * phone udid to the pushes of camera uid). Answers "OK", or "ERROR" with status 400.
 */
public class PushServer {

	public static final String PATH = "/tpns/apns.php/tpns";

	private final HttpServer server;
	/** udid -> the parameters of its registration. */
	private final Map<String, Map<String, String>> clients = new LinkedHashMap<String, Map<String, String>>();
	/** camera uid (upper case) -> the udids mapped to it. */
	private final Map<String, Set<String>> mappings = new LinkedHashMap<String, Set<String>>();

	private PushServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				boolean ok = answer(CloudServer.params(exchange));
				byte[] body = (ok ? "OK" : "ERROR").getBytes("UTF-8");
				exchange.sendResponseHeaders(ok ? 200 : 400, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
	}

	/** Starts a server on the given port (0 picks a free one, see getPort). */
	public static PushServer start(int port) throws IOException {
		PushServer push = new PushServer(port);
		push.server.start();
		return push;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The registered phones: udid -> registration parameters (token, os, appid, lang, model, ...). */
	public synchronized Map<String, Map<String, String>> getClients() {
		return new LinkedHashMap<String, Map<String, String>>(clients);
	}

	/** The udids that get the pushes of this camera. */
	public synchronized Set<String> getMappedUdids(String uid) {
		Set<String> udids = mappings.get(uid.toUpperCase(Locale.US));
		return udids == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(udids);
	}

	private synchronized boolean answer(Map<String, String> p) {
		String cmd = p.get("cmd");
		String udid = p.get("udid");
		String uid = p.get("uid");
		if (udid == null) return false;
		if ("client".equals(cmd)) {
			clients.put(udid, p);
			return true;
		}
		if (uid == null) return false;
		uid = uid.toUpperCase(Locale.US);
		if ("mapping".equals(cmd)) {
			if (!mappings.containsKey(uid)) mappings.put(uid, new LinkedHashSet<String>());
			mappings.get(uid).add(udid);
			return true;
		} else if ("rm_mapping".equals(cmd)) {
			if (mappings.containsKey(uid)) mappings.get(uid).remove(udid);
			return true;
		}
		return false;
	}
}
