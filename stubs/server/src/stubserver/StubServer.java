/*
 * Stand-in for the e-book store and the public-library servers that the app talks to (store XML APIs and
 * web pages, the library list, each library's feeds, loans, reservations and downloads, push registration).
 * One plain JDK HTTP server answers every host by path, picking a library by the Host header; every
 * answer is computed from the data folder (stubs/server/data) and the state kept in memory.
 * Billing is not rebuilt: an order is paid only once markPaid(orderNo) is called, by tests alone.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	private static HttpServer server;
	private static ExecutorService executor;
	private static StubData data;

	/** Starts the server on port 80 (the port the app's URLs use); does nothing if it runs already. */
	public static synchronized void start() throws IOException {
		start(80);
	}

	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		data = new StubData(new File(System.getProperty("stubserver.data", "stubs/server/data")));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	/** Stops the server; the next start() reloads the data folder, so loans and orders start afresh. */
	public static synchronized void stop() {
		if (server == null) {
			return;
		}
		server.stop(0);
		executor.shutdownNow();
		server = null;
		executor = null;
		data = null;
	}

	/** Marks a store order paid (billing is not rebuilt). Returns false if there is no such order. */
	public static boolean markPaid(String orderNo) {
		StubData d = data;
		if (d == null) {
			return false;
		}
		synchronized (d) {
			StubData.Order order = d.orders.get(orderNo);
			if (order == null) {
				return false;
			}
			order.paid = true;
			return true;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("stub server listening on 127.0.0.1:" + port + ", data " + System.getProperty("stubserver.data", "stubs/server/data"));
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Resp resp;
		try {
			Req req = new Req(exchange);
			StubData d = data;
			if (d == null) {
				resp = Resp.text(503, "stopped");
			} else {
				synchronized (d) {
					StubData.Library library = d.libraryByHost(req.host);
					resp = library != null ? LibrarySite.answer(d, library, req) : StoreSite.answer(d, req);
				}
			}
			if (resp == null) {
				resp = Resp.text(404, "Not Found: " + req.host + req.path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resp = Resp.text(500, "Internal Server Error");
		}
		if (resp.cookie != null) {
			exchange.getResponseHeaders().add("Set-Cookie", resp.cookie);
		}
		exchange.getResponseHeaders().set("Content-Type", resp.type);
		exchange.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(resp.body);
		out.close();
	}

	/** One request: host without port, path, query parameters and cookies. */
	static class Req {
		final String host;
		final String path;
		final Map<String, String> q = new HashMap<String, String>();
		final Map<String, String> cookies = new HashMap<String, String>();

		Req(HttpExchange exchange) throws IOException {
			String h = exchange.getRequestHeaders().getFirst("Host");
			h = h == null ? "" : h.toLowerCase();
			host = h.indexOf(':') >= 0 ? h.substring(0, h.indexOf(':')) : h;
			path = exchange.getRequestURI().getPath();
			parse(exchange.getRequestURI().getRawQuery());
			String c = exchange.getRequestHeaders().getFirst("Cookie");
			if (c != null) {
				for (String part : c.split(";")) {
					int i = part.indexOf('=');
					if (i > 0) {
						cookies.put(part.substring(0, i).trim(), part.substring(i + 1).trim());
					}
				}
			}
		}

		private void parse(String query) throws IOException {
			if (query == null) {
				return;
			}
			for (String part : query.split("&")) {
				int i = part.indexOf('=');
				if (i > 0) {
					q.put(URLDecoder.decode(part.substring(0, i), "UTF-8"), URLDecoder.decode(part.substring(i + 1), "UTF-8"));
				}
			}
		}

		String get(String name) {
			String v = q.get(name);
			return v == null ? "" : v.trim();
		}
	}

	static class Resp {
		int code = 200;
		String type;
		byte[] body;
		String cookie;

		static Resp bytes(String type, byte[] body) {
			Resp r = new Resp();
			r.type = type;
			r.body = body;
			return r;
		}

		static Resp text(int code, String text) {
			Resp r = bytes("text/plain; charset=UTF-8", utf8(text));
			r.code = code;
			return r;
		}

		static Resp xml(String body) {
			return bytes("text/xml; charset=UTF-8", utf8("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body));
		}

		static Resp html(String title, String body) {
			return bytes("text/html; charset=UTF-8", utf8("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
					+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head>\n<body>\n"
					+ body + "\n</body></html>\n"));
		}
	}

	static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Escapes text for XML and HTML. */
	static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** Tag with escaped text. */
	static String tag(String name, String text) {
		return "<" + name + ">" + esc(text) + "</" + name + ">";
	}

	static String enc(String s) {
		try {
			return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
