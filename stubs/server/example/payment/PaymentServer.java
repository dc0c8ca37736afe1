// Stand-in for the payment servers that baseLib/Constants names: one HTTPS server on 127.0.0.1:443 for
// api.payment.example, testapi.payment.example and test1api.payment.example (stubs/hosts maps them here; the
// build's keystore target/payment.jks is its certificate and the JVM's trust store). It serves the apk on the
// four download paths and the version number on MyBillingPaySDKAuthApi/Ver, 404 for anything else, and records
// the host and path of each request.
package example.payment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PaymentServer {

	private static final List<String> DOWNLOADS = Arrays.asList("/ApkDemoTest/PaymentApp.apk",
			"/ApkBeta/PaymentApp.apk", "/ApkDemoBeta/PaymentApp.apk", "/Apk/PaymentApp.apk");

	/** Host and path of each request, in order, e.g. "api.payment.example/Apk/PaymentApp.apk". */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** The apk served (404 while it is missing) and the version answered: a run may set others. */
	public volatile File apk;
	public volatile int version;
	private final HttpsServer server;

	public PaymentServer(File apk) throws Exception {
		this.apk = apk;
		// the apk's versionCode, read as the SDK reads a saved apk
		version = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageArchiveInfo(apk.getPath(), 0).versionCode;
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(exchange.getRequestHeaders().getFirst("Host") + path);
		byte[] body = null;
		if (DOWNLOADS.contains(path) && apk.exists())
			body = Files.readAllBytes(apk.toPath());
		else if (path.equals("/MyBillingPaySDKAuthApi/Ver"))
			body = String.valueOf(version).getBytes("UTF-8");
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			exchange.getResponseBody().write(body);
		exchange.close();
	}

	public void stop() {
		server.stop(0);
	}
}
