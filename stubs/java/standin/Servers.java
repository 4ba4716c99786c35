/*
 * Stand-in for the three servers the app talks to, which cannot be had here: the events REST
 * service (api.events.example/rest/), the shop's SOAP services (ws.festival-portal.example/WS/,
 * HTTPS) and PayPal's REST API (api.paypal.com, HTTPS). One in-process server started by the tests
 * and by the start; stubs/hosts points those names at this machine, and each listener binds to the
 * address its name resolves to. Data lives in stubs/data/.
 */
package standin;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servers {

	static final Path DATA = Paths.get("stubs", "data");

	private static HttpServer http;
	private static HttpsServer https;

	private Servers() {
	}

	/** Starts both listeners once; later calls do nothing while they run. */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.events.example"), 80), 0);
		http.createContext("/rest/", new EventsApi(DATA.resolve("events.txt")));
		http.start();

		https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.paypal.com"), 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", new PayPalApi(DATA.resolve("paypal.txt")));
		// The shop's /WS/ paths share the listener bound to api.paypal.com's address, where the
		// real services are separate hosts, so the shop's name must resolve to that same address.
		https.createContext("/WS/", new SoapApi(DATA.resolve("shop.txt")));
		https.start();
	}

	/** Stops both listeners, so that the app's requests fail to connect. */
	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = null;
			https = null;
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		char[] password = "standin".toCharArray();
		try (InputStream in = new FileInputStream(Paths.get("stubs", "standin.p12").toFile())) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}
}
