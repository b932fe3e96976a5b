package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.jasypt.util.text.BasicTextEncryptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the app maker's servers (calendar-server.example, calendar-backend.example,
 * feedback.example), which cannot be reached here. It listens on 127.0.0.1 ports 80 (http) and
 * 443 (https, with the certificate the build makes in target/), answers each address from the
 * request it gets, and writes every request to target/stub-server.log and to its output. The
 * payment check always answers that the user has not paid.
 */
public class StubServer implements HttpHandler {

	public static final File LOG = new File("target/stub-server.log");
	private static final File ASSETS = new File("src/main/assets");
	private static final File APPS = new File("stubs/stubserver/promoted_apps.txt");
	private static final File KEYSTORE = new File("target/stub-keystore.jks");
	private static boolean started = false;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server running; stop with Ctrl-C");
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", new StubServer());
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", new StubServer());
			https.start();
		} catch (BindException e) {
			// another copy in this JVM or machine already answers
		}
		started = true;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "stubpass".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		record(exchange.getRequestHeaders().getFirst("Host") + path + " " + params);
		byte[] body;
		int status = 200;
		if (path.equals("/TeluguUserCheck")) {
			body = json("status_code", "0", "user_name", "", "expiry_date", "0", "payment_status", "1");
		} else if (path.equals("/TeluguPaidUser")) {
			String[] ids = decode(params.get("UN_ID")).split("~", -1);
			body = json("user_name", ids[5], "status_code", "1", "user_id", ids[7], "payment_status",
					params.getOrDefault("payment_status", ""));
		} else if (path.equals("/app_promotion")) {
			body = promotion(params.getOrDefault("installed_apps", ""));
		} else if (path.equals("/smarthelp")) {
			body = json("status_code", "1");
		} else if (new File(ASSETS, path).isFile()) {
			body = Files.readAllBytes(new File(ASSETS, path).toPath());
		} else {
			status = 404;
			body = json("status_code", "404");
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * The listed apps that the request does not name as installed, each list joined with "~".
	 */
	private static byte[] promotion(String installedApps) throws IOException {
		List<String> ours = new ArrayList<String>();
		List<String[]> promoted = new ArrayList<String[]>();
		for (String line : Files.readAllLines(APPS.toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] app = line.split("\\|");
			ours.add(app[0]);
			if (!installedApps.contains(app[0])) {
				promoted.add(app);
			}
		}
		String[] lists = new String[5];
		for (int field = 0; field < 5; field++) {
			List<String> values = new ArrayList<String>();
			for (String[] app : promoted) {
				values.add(app[field]);
			}
			lists[field] = String.join("~", values);
		}
		return json("status_code", "1", "str_our_apps", String.join("~", ours), "promoted_apps", lists[0],
				"promoted_apps_name", lists[1], "promoted_apps_text", lists[2], "promoted_apps_url", lists[3],
				"promoted_apps_image_url", lists[4], "quote_app", promoted.isEmpty() ? "" : promoted.get(0)[0]);
	}

	/**
	 * UN_ID is the protocol's jasypt encoding of the device and user fields, read with the app's
	 * own settings.
	 */
	private static String decode(String unId) {
		BasicTextEncryptor encryptor = new BasicTextEncryptor();
		encryptor.setPassword("<ENCRYPTION_PASSWORD>");
		return encryptor.decrypt(unId);
	}

	/**
	 * The app looks for "'status_code':'1'" in the answer text, so values are single-quoted.
	 */
	private static byte[] json(String... pairs) {
		StringBuilder out = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			out.append(i == 0 ? "" : ",").append('\'').append(pairs[i]).append("':'")
					.append(pairs[i + 1].replace("\\", "\\\\").replace("'", "\\'")).append('\'');
		}
		return out.append('}').toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static synchronized void record(String line) throws IOException {
		System.out.println("[stub server] " + line);
		LOG.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(LOG, StandardCharsets.UTF_8, true)) {
			out.write(line + "\n");
		}
	}
}
