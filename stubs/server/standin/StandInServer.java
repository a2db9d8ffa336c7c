/*
 * Stand-in for the app's backend, which can't be had. Test code only: tests start it in-process
 * on free ports; main() starts it for the start command. Plain HTTP for the app's http:// URLs
 * (reached as the JVM's http proxy, so requests arrive in absolute form), HTTPS from
 * stand-in.p12 behind a CONNECT tunnel for its https:// URLs. Routes on the request path
 * only; every reply is the app's envelope {"ret":..,"msg":..,"data":..} unless a route returns Raw.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Writes the envelope so that "data":null stays in it. */
	private static final Gson ENVELOPE = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	private final Store store;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final List<Boxes> boxes = new ArrayList<Boxes>();
	private HttpServer http;
	private HttpsServer https;
	private ServerSocket tunnel;
	private final List<Socket> tunnelSockets = new ArrayList<Socket>();
	/** The paths that came in over TLS. */
	private final Set<String> secured = ConcurrentHashMap.newKeySet();

	private StandInServer(Store store) {
		this.store = store;
	}

	/** Starts a fresh server (state seeded anew) on free ports of 127.0.0.1. */
	public static StandInServer start() {
		try {
			File home = home();
			StandInServer s = new StandInServer(Store.load(new File(home, "seed.json")));
			CoreRoutes.register(s);
			WorkRoutes.register(s);
			PeopleRoutes.register(s);
			MeetingRoutes.register(s);
			WorkflowRoutes.register(s);
			ChatRoutes.register(s);
			s.listen(new File(home, "stand-in.p12"));
			return s;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Store store() {
		return store;
	}

	/** One route per path; a second route for the same path is a mistake between areas. */
	public void route(String path, Route r) {
		if (routes.put(path, r) != null) {
			throw new IllegalStateException("route registered twice: " + path);
		}
	}

	public void addBoxes(Boxes b) {
		boxes.add(b);
	}

	List<Boxes> boxes() {
		return boxes;
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int httpsPort() {
		return https.getAddress().getPort();
	}

	public Set<String> secured() {
		return secured;
	}

	public int tunnelPort() {
		return tunnel.getLocalPort();
	}

	/** Points the JVM's http proxy at the plain server and its https proxy at the tunnel. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(httpPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnelPort()));
	}

	public void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// closing anyway
		}
		synchronized (tunnelSockets) {
			for (Socket socket : tunnelSockets) {
				closeQuietly(socket);
			}
			tunnelSockets.clear();
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start();
		System.out.println("stand-in server: http 127.0.0.1:" + s.httpPort() + " (http.proxyHost/Port), "
				+ "https tunnel 127.0.0.1:" + s.tunnelPort() + " (https.proxyHost/Port), https 127.0.0.1:"
				+ s.httpsPort());
		Thread.currentThread().join();
	}

	/** stubs/server of the project: from the working directory, else above the class files. */
	static File home() {
		File dir = new File("stubs/server");
		if (new File(dir, "seed.json").isFile()) {
			return dir;
		}
		try {
			File d = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; d != null; d = d.getParentFile()) {
				dir = new File(d, "stubs/server");
				if (new File(dir, "seed.json").isFile()) {
					return dir;
				}
			}
		} catch (Exception e) {
			// not found that way either
		}
		throw new IllegalStateException("stubs/server/seed.json not found from " + new File("").getAbsolutePath());
	}

	private void listen(File keyStore) throws Exception {
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		};
		InetAddress local = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(local, 0), 0);
		http.createContext("/", handler);
		http.start();

		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keyStore);
		try {
			ks.load(in, "changeit".toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// An engine first made later (under Robolectric's providers) fails for good: make one now.
		ssl.createSSLEngine();
		https = HttpsServer.create(new InetSocketAddress(local, 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				secured.add(ex.getRequestURI().getPath());
				serve(ex);
			}
		});
		https.start();

		tunnel = new ServerSocket(0, 50, local);
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptTunnels();
			}
		}, "stand-in tunnel");
		accept.setDaemon(true);
		accept.start();
	}

	/** CONNECT tunnel: read the request to its empty line, answer 200, then copy both ways. */
	private void acceptTunnels() {
		while (true) {
			final Socket client;
			try {
				client = tunnel.accept();
			} catch (IOException e) {
				return; // closed by stop()
			}
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					Socket upstream = null;
					try {
						InputStream in = client.getInputStream();
						int last4 = 0;
						int b;
						while (last4 != 0x0d0a0d0a && (b = in.read()) != -1) {
							last4 = (last4 << 8) | b;
						}
						upstream = new Socket(InetAddress.getByName("127.0.0.1"), httpsPort());
						synchronized (tunnelSockets) {
							tunnelSockets.add(client);
							tunnelSockets.add(upstream);
						}
						OutputStream out = client.getOutputStream();
						out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
						out.flush();
						pump(upstream, client);
						pump(client, upstream);
					} catch (IOException e) {
						closeQuietly(client);
						closeQuietly(upstream);
					}
				}
			}, "stand-in tunnel connection");
			t.setDaemon(true);
			t.start();
		}
	}

	private void pump(final Socket from, final Socket to) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[8192];
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						out.flush();
					}
				} catch (IOException e) {
					// one side went away
				}
				closeQuietly(from);
				closeQuietly(to);
				synchronized (tunnelSockets) {
					tunnelSockets.remove(from);
					tunnelSockets.remove(to);
				}
			}
		}, "stand-in tunnel pump");
		t.setDaemon(true);
		t.start();
	}

	private static void closeQuietly(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** One request at a time across both servers, so routes need no locking of their own. */
	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Route route = routes.get(path);
			if (route == null) {
				System.err.println("stand-in: 404 " + ex.getRequestMethod() + " " + ex.getRequestURI());
				send(ex, 404, null, new byte[0]);
				return;
			}
			Call call = new Call(ex, ex.getRequestBody().readAllBytes());
			int ret = 0;
			String msg = "操作成功";
			Object result;
			synchronized (this) {
				try {
					result = route.handle(call);
				} catch (Refuse r) {
					ret = 1;
					msg = r.getMessage();
					result = null;
				}
			}
			if (result instanceof Raw) {
				Raw raw = (Raw) result;
				send(ex, raw.status, raw.contentType, raw.bytes);
				return;
			}
			if (result instanceof Ok) {
				msg = ((Ok) result).msg;
				result = ((Ok) result).data;
			}
			JsonObject envelope = new JsonObject();
			envelope.addProperty("ret", ret);
			envelope.addProperty("msg", msg);
			envelope.add("data", result == null ? JsonNull.INSTANCE : GSON.toJsonTree(result));
			send(ex, 200, "application/json; charset=UTF-8",
					ENVELOPE.toJson(envelope).getBytes(StandardCharsets.UTF_8));
		} catch (Throwable t) {
			System.err.println("stand-in: 500 " + ex.getRequestMethod() + " " + ex.getRequestURI());
			t.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
		if (contentType != null) {
			ex.getResponseHeaders().set("Content-Type", contentType);
		}
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}
}
