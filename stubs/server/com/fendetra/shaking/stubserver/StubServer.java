/*
 * The replacement for the app's backend, for tests and the start command. It serves the JSON API
 * at POST /openapi, picture uploads at POST /img (multipart field "upfile") and the pictures it
 * holds at GET /img/<name>. The app's hosts (app.example and the rest) reach this machine through
 * stubs/hosts; the app's URLs carry no port, so it listens on port 80 unless told otherwise.
 * State lives in memory in Backend, seeded from seed.json beside this file.
 *
 * Standalone: java ... com.fendetra.shaking.stubserver.StubServer [port [xmppHost xmppPort]]
 */
package com.fendetra.shaking.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	private static final Map<Integer, StubServer> RUNNING = new HashMap<>();

	private final int port;
	private final Backend backend;
	private final ChatRelay relay;
	private HttpServer http;
	private ExecutorService pool;
	private volatile boolean verbose;

	/** A server for this port, its chat relay going to the XMPP server at localhost:7099 (domain localhost). */
	public StubServer(int port) {
		this(port, "localhost", 7099);
	}

	public StubServer(int port, String xmppHost, int xmppPort) {
		this.port = port;
		this.backend = new Backend(port == 80 ? "http://app.example" : "http://app.example:" + port);
		this.relay = new ChatRelay(xmppHost, xmppPort, "localhost");
		backend.setRelay(relay);
	}

	/** Starts a server on the port, or returns the one this JVM already runs there. */
	public static synchronized StubServer start(int port) throws IOException {
		StubServer s = RUNNING.get(port);
		if (s == null) {
			s = new StubServer(port);
			s.start();
		}
		return s;
	}

	public synchronized void start() throws IOException {
		if (http != null)
			return;
		http = HttpServer.create(new InetSocketAddress(System.getProperty("stubserver.bind", "127.0.0.1"), port), 0);
		http.createContext("/openapi", this::api);
		http.createContext("/img", this::img);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server-" + port);
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
		synchronized (StubServer.class) {
			RUNNING.put(port, this);
		}
	}

	public synchronized void stop() {
		if (http == null)
			return;
		http.stop(0);
		pool.shutdownNow();
		relay.close();
		http = null;
		synchronized (StubServer.class) {
			RUNNING.remove(port);
		}
	}

	public int port() {
		return port;
	}

	/** The state: codeFor(phone), userIdFor(phone), userInfo(id), postsOf(id), relayChat(..), handle(request). */
	public Backend backend() {
		return backend;
	}

	/** The last SMS code sent to the phone (registration or reset password). */
	public String codeFor(String phone) {
		return backend.codeFor(phone);
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	private void api(HttpExchange ex) throws IOException {
		String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JsonObject reply;
		if (!"POST".equals(ex.getRequestMethod())) {
			reply = error("-1", "POST a JSON request");
		} else {
			JsonObject req;
			try {
				req = JsonParser.parseString(in).getAsJsonObject();
			} catch (RuntimeException e) {
				req = null;
			}
			reply = req == null ? error("-1", "malformed JSON") : backend.handle(req);
		}
		log(in, reply);
		send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void img(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())) {
			// Size tokens ("_300_300", "_100x100") before the extension name the same picture.
			String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("(_\\d+_\\d+|_\\d+x\\d+)(?=\\.\\w+$)", "");
			byte[] b = backend.images.get(name);
			if (b == null)
				send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, (b[0] & 0xff) == 0x89 ? "image/png" : (b[0] & 0xff) == 0xff ? "image/jpeg" : "application/octet-stream", b);
			return;
		}
		Map<String, String> params = query(ex.getRequestURI().getRawQuery());
		byte[] file = null;
		String fileName = null;
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] all = ex.getRequestBody().readAllBytes();
		int bi = ct == null ? -1 : ct.indexOf("boundary=");
		if (bi >= 0) {
			String boundary = ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
			for (Part p : parts(all, boundary)) {
				if (p.fileName != null || "upfile".equals(p.name)) {
					if ("upfile".equals(p.name) || file == null) {
						file = p.data;
						fileName = p.fileName;
					}
				} else if (p.name != null) {
					params.putIfAbsent(p.name, new String(p.data, StandardCharsets.UTF_8));
				}
			}
		}
		JsonObject reply = backend.upload(params, file, fileName);
		log(params + " file " + (file == null ? 0 : file.length) + " bytes", reply);
		send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static final class Part {
		String name, fileName;
		byte[] data;
	}

	/** Splits a multipart/form-data body into its parts. */
	private static java.util.List<Part> parts(byte[] all, String boundary) {
		java.util.List<Part> l = new java.util.ArrayList<>();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(all, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-')
				break;
			int next = indexOf(all, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next)
				break;
			String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
			Part p = new Part();
			p.name = attr(head, "name");
			p.fileName = attr(head, "filename");
			int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4; // the CRLF before the delimiter
			p.data = java.util.Arrays.copyOfRange(all, headEnd + 4, end);
			l.add(p);
			at = next;
		}
		return l;
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0)
					m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	private static JsonObject error(String code, String msg) {
		JsonObject r = new JsonObject();
		r.add("header", Backend.o("result", code, "message", msg));
		r.add("body", new JsonObject());
		return r;
	}

	private void log(String in, JsonObject reply) {
		if (verbose)
			System.out.println("[stub-server] " + in + "\n  -> " + reply);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : b.length);
		if (!head)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		ex.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		StubServer s = args.length > 2 ? new StubServer(port, args[1], Integer.parseInt(args[2])) : new StubServer(port);
		s.setVerbose(true);
		s.start();
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("[stub-server] listening on port " + port);
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			s.stop();
		}
	}
}
