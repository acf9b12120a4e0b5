// Stand-in for the app's API server (api.venueguide.example, /V3.5/ and /V3/) and for the web and
// image hosts the app names (app.venueguide.example, m.venueguide.example, m.venueapp.example,
// img.venues.example, ...). It serves them all from the address of the first line of the JVM's
// hosts file (-Djdk.net.hosts.file, default stubs/hosts), http on 80 and https on 443 with the key
// pair at -Dstub.keystore, and answers from the data in stubs/data/, kept in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	static final String API_HOST = "api.venueguide.example";

	/** Answers one API request; the route's "*" segments are in request.ids. */
	interface Route {
		void answer(Request request) throws IOException;
	}

	/** API routes by their path below the version folder; a "*" segment stands for a numeric id. */
	private static final Map<String, Route> mRoutes = new LinkedHashMap<String, Route>();
	private static boolean mStarted;
	private static volatile boolean mDown;

	private StubServer() {
	}

	/** Starts the servers once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (mStarted)
			return;
		try {
			Data.load(Paths.get("stubs", "data"));
			Users.addRoutes(mRoutes);
			Places.addRoutes(mRoutes);
			Content.addRoutes(mRoutes);
			RatingCards.addRoutes(mRoutes);

			InetAddress address = InetAddress.getByName(hostsFileAddress());
			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", StubServer::serve);
				server.start();
			}
		} catch (Exception e) {
			throw new IllegalStateException("The API stand-in could not start", e);
		}
		mStarted = true;
	}

	/** Changes a value of the start-up config that config/? answers, as the server's admin would. */
	public static synchronized void setConfig(String key, String value) {
		synchronized (Data.class) {
			Data.config.addProperty(key, value);
		}
	}

	/** Takes the servers down, so that every request is answered 503, or brings them back. */
	public static void setDown(boolean down) {
		mDown = down;
	}

	/** Publishes a release with this version code, as the server's admin would. */
	public static synchronized void setReleaseVersionCode(int versionCode) {
		synchronized (Data.class) {
			Data.packageInfo.addProperty("VersionCode", versionCode);
		}
	}

	/** The push registration the user's device left on the server: its token and the friend-request choice. */
	public static synchronized String pushRegistration(int userId) {
		synchronized (Data.class) {
			Data.User user = Data.user(userId);
			return user.DeviceToken + " frn=" + user.FriendRequestNotification;
		}
	}

	private static String hostsFileAddress() throws IOException {
		String hostsFile = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
		String firstLine = Files.readAllLines(Paths.get(hostsFile)).get(0);
		return firstLine.trim().split("\\s+")[0];
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "renretra".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	private static void serve(HttpExchange exchange) throws IOException {
		try {
			Request request = new Request(exchange);
			// One request at a time touches the data
			synchronized (Data.class) {
				if (mDown)
					request.status(503, "Servis geçici olarak kullanılamıyor.");
				else if (Web.isImage(request))
					Web.image(request);
				else if (request.host.equals(API_HOST))
					answerApi(request);
				else
					Web.page(request);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Request.send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	private static void answerApi(Request request) throws IOException {
		String[] segments = request.path.split("/");
		for (Map.Entry<String, Route> route : mRoutes.entrySet()) {
			String[] pattern = route.getKey().split("/");
			if (pattern.length != segments.length)
				continue;
			boolean matches = true;
			request.ids.clear();
			for (int i = 0; i < pattern.length && matches; i++) {
				if (pattern[i].equals("*") && segments[i].matches("\\d+"))
					request.ids.add(Integer.parseInt(segments[i]));
				else
					matches = pattern[i].equalsIgnoreCase(segments[i]);
			}
			if (matches) {
				route.getValue().answer(request);
				return;
			}
		}
		request.status(404, "Böyle bir servis bulunamadı: " + request.path);
	}
}
