// Part of the stand-in for the app's API server (see StubServer): one request with its query and
// form parameters, read leniently as the app writes them ("config/?&apikey=..."), the user its
// at/uid name, and the ways to answer it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Request {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	final HttpExchange exchange;
	/** The Host header without its port, in lower case. */
	final String host;
	/** The path without the API version folder and the slashes at its ends: "places/5/addreview". */
	final String path;
	final Map<String, String> params = new HashMap<String, String>();
	/** The numbers the route's "*" segments matched. */
	final List<Integer> ids = new ArrayList<Integer>();
	final byte[] body;
	/** The signed-in user that at and uid name, or null. */
	final Data.User user;

	Request(HttpExchange exchange) throws IOException {
		this.exchange = exchange;
		String hostHeader = exchange.getRequestHeaders().getFirst("Host");
		host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase(Locale.ENGLISH);
		path = exchange.getRequestURI().getPath().replaceFirst("^/V3(\\.5)?/", "").replaceAll("^/+|/+$", "");
		body = exchange.getRequestBody().readAllBytes();
		addParams(exchange.getRequestURI().getRawQuery());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
			addParams(new String(body, StandardCharsets.ISO_8859_1));
		user = Data.signedInUser(param("at"), intParam("uid", 0));
	}

	private void addParams(String raw) {
		if (raw == null)
			return;
		for (String part : raw.split("&")) {
			if (part.isEmpty())
				continue;
			int equals = part.indexOf('=');
			String name = equals < 0 ? part : part.substring(0, equals);
			String value = equals < 0 ? "" : part.substring(equals + 1);
			params.put(decode(name), decode(value));
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	String param(String name) {
		return params.get(name);
	}

	int intParam(String name, int fallback) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** The value of a number parameter, or null when it is missing or no number. */
	Double doubleParam(String name) {
		try {
			return Double.valueOf(params.get(name).trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The device location the app sends as lat and lon, or null without one. */
	double[] location() {
		return point(doubleParam("lat"), doubleParam("lon"));
	}

	static double[] point(Double latitude, Double longitude) {
		return latitude == null || longitude == null ? null : new double[] { latitude, longitude };
	}

	void json(Object value) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
	}

	void text(String text) throws IOException {
		status(200, text);
	}

	void status(int code, String text) throws IOException {
		send(exchange, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int code, String contentType, byte[] content) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(content);
		}
	}
}
