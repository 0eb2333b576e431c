/*
 * Exercises the nativelogin library's request calls over real HTTPS. The first test generates a
 * self-signed key pair with keytool, makes this JVM trust it, and starts an echo server whose
 * reply carries the method, the path, the X-Client header and the body. Each test then drives the
 * library through execute with an API name and its arguments, either directly or from a script run
 * in the app harness, and compares the reply strings. The server and the base URL are static, so
 * all tests share them, and they are stopped once after the class.
 */
package com.wellato.nativelogin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import app.ar.ScriptCallback;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.N_nativelogin;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The nativelogin library against a local HTTPS server whose self-signed certificate this run's
 * JVM trusts through javax.net.ssl.trustStore. The host is the setting test.host (localhost).
 */
@RunWith(RobolectricTestRunner.class)
public class NativeLoginTest {

	/**
	 * Shared by all tests and null until the first startServer call; that null is how later calls
	 * know to skip setup.
	 */
	private static HttpsServer server;
	private static String base;
	/**
	 * JUnit creates a new test object for each test method, so each test gets its own lib.
	 */
	private final N_nativelogin lib = new N_nativelogin();

	/** Started by the first test, once Robolectric has installed the TLS provider that the client uses too. */
	@Before
	public void startServer() throws Exception {
		if (server != null) {
			return;
		}
		String host = System.getProperty("test.host", "localhost");
		// The keystore goes into a new temporary directory, so keytool never meets an existing
		// file of that name.
		File keys = new File(Files.createTempDirectory("tls").toFile(), "server.p12");
		char[] pass = "changeit".toCharArray();
		// The certificate's common name and subject alternative name are both the host, so
		// hostname checks pass for base URLs built from it. The certificate is valid for two days.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "server", "-keyalg", "RSA", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host,
				"-validity", "2", "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "changeit")
				.inheritIO().start();
		// A non-zero exit code means no keystore was written, so the test stops here instead of
		// failing later when the file is loaded.
		assertEquals(0, keytool.waitFor());
		// The same PKCS12 file acts as the client's trust store, which is how the self-signed
		// certificate gets accepted. These properties are read when the default TLS context is
		// first built, so they must be set before any HTTPS call.
		System.setProperty("javax.net.ssl.trustStore", keys.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys)) {
			store.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		// The null trust managers and null random source fall back to the defaults; only the key
		// managers matter for serving.
		tls.init(kmf.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, and the chosen port is read back for base. A
		// backlog of 0 means the system default.
		server = HttpsServer.create(new InetSocketAddress(host, 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		// answers with what it got: method, path, the X-Client header and the body
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] answer = (exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("X-Client")
					+ " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
			// Only /fail answers 500, so tests can see how the library reports a server error. The
			// length is known up front because the answer is built completely before sending.
			exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		// Has no trailing slash, so tests append paths such as /login.
		base = "https://" + host + ":" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
		System.clearProperty("javax.net.ssl.trustStore");
	}

	private static String scriptResult() throws Exception {
		// Calls the script's result function, which joins what note collected with commas. execute
		// returns an array, and its first element is that string.
		return (String) KonyMain.getJavaScriptVM().findFunction("result").execute(null)[0];
	}

	private Object[] call(String api, Object... args) {
		return lib.execute(api, args);
	}

	@Test
	public void postWithHeaderAndBody() {
		call("nativecreaterequest", base + "/login");
		call("nativesetrequesthdr", "X-Client", "app");
		// A reply is status=<code>& followed by the echoed body, and here it comes back together
		// with 0.0. The echo shows that both the header and the payload reached the server.
		assertArrayEquals(new Object[] {"status=200&POST /login app user=ann", 0.0}, call("nativesenddata", "user=ann"));
	}

	@Test
	public void get() {
		call("nativecreategetrequest", base + "/profile");
		// A GET here sets no X-Client header, so the echo shows null, and the empty body leaves a
		// trailing space.
		assertEquals("status=200&GET /profile null ", call("nativesenddata", "")[0]);
	}

	@Test
	public void asyncDeleteAnswersTheCallback() throws Exception {
		ScriptCallback cb = new ScriptCallback();
		call("nativecreatedeleterequest", base + "/session");
		// The delete answers through cb rather than returning, and await waits for that answer,
		// whose first element is the reply.
		call("nativesenddeleterequest", "id=7", cb);
		assertEquals("status=200&DELETE /session null id=7", cb.await(1)[0]);
	}

	@Test
	public void scriptLogsInReadsAProfileAndDeletesTheSession() throws Exception {
		AppHarness.start();
		AppHarness.run("var seen = []; function note(s) { seen.push(s); } function result() { return seen.join(); }"
				+ "nativelogin.nativecreaterequest('" + base + "/login'); nativelogin.nativesetrequesthdr('X-Client', 'app');"
				+ "note(nativelogin.nativesenddata('user=ann'));"
				+ "nativelogin.nativecreategetrequest('" + base + "/profile'); note(nativelogin.nativesenddata(''));"
				+ "nativelogin.nativecreatedeleterequest('" + base + "/session'); nativelogin.nativesenddeleterequest('id=7', note);");
		// The delete answers asynchronously, so the loop idles the harness every 50 ms until the
		// third note appears. It gives up after 100 rounds (about five seconds) and leaves the
		// assertion below to report whatever arrived.
		for (int i = 0; i < 100 && !scriptResult().contains("DELETE"); i++) {
			Thread.sleep(50);
			AppHarness.idle();
		}
		// The order shows that both synchronous sends returned their replies before the delete's
		// callback ran.
		assertEquals("status=200&POST /login app user=ann,status=200&GET /profile null ,status=200&DELETE /session null id=7",
				scriptResult());
	}

	@Test
	public void wrongNumberOfArguments() {
		// With one argument where a name and a value are expected, the library answers 100.0 and
		// Invalid Params instead of throwing.
		assertArrayEquals(new Object[] {100.0, "Invalid Params"}, call("nativesetrequesthdr", "X-Client"));
	}

	@Test
	public void serverErrorAndNoServer() throws Exception {
		call("nativecreategetrequest", base + "/fail");
		assertEquals("status=500&GET /fail null ", call("nativesenddata", "")[0]);
		int closed;
		// Binding a ServerSocket to port 0 and then closing it yields a port with nothing
		// listening. The regex below swaps it in for the trailing :port of base.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		call("nativecreategetrequest", base.replaceAll(":\\d+$", ":" + closed) + "/profile");
		// A failed connection is also reported as status 500, with a JSON body of No Data instead
		// of an echo.
		assertEquals("status=500&{\"data\":\"No Data\"}", call("nativesenddata", "")[0]);
	}

	@Test
	public void finishedTaskIsNotCancelled() throws Exception {
		ScriptCallback cb = new ScriptCallback();
		KonyoAuthLogin.createGetRequest(base + "/profile");
		// The task is built directly rather than through execute, so the test can hold it and
		// check its state after the callback has answered.
		KonyoAuthLogin.SendRequestDataTask task = new KonyoAuthLogin.SendRequestDataTask("", cb);
		task.execute();
		cb.await(1);
		// A task that ran to completion must not report itself as cancelled.
		assertFalse(task.isCancelled());
	}
}
