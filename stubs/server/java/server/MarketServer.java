package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Local stand-in for the market's back end (stubs/server): answers the app's requests from the
 * catalogue in data.json and keeps comments, drawn gifts and feedback while it runs.
 * A request is routed by the "type" of its JSON body (form field or multipart part "param"),
 * else by the longest registered path prefix. Each handler file has a static register(MarketServer)
 * and is named in MODULES.
 */
public class MarketServer {
	public static final int PORT = 18765;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	private static final String[] MODULES = {
			"server.MarketApi",
			"server.AccountApi",
			"server.DownloadApi",
			"server.WebSearchApi",
			"server.ResourceApi",
			"server.BfdApi",
			"server.IuApi",
	};

	public interface Route {
		/** A String or JSONObject (sent as JSON), a byte[] or a File. */
		Object answer(Request r) throws Exception;
	}

	/** One request: its query, form fields, multipart parts and the JSON of "param". */
	public static class Request {
		public String method;
		public String path;
		public Map<String, String> query = new HashMap<String, String>();
		public Map<String, String> form = new HashMap<String, String>();
		public Map<String, byte[]> parts = new HashMap<String, byte[]>();
		public JSONObject param = new JSONObject();

		public String type() {
			return param.optString("type");
		}

		/** A value of the JSON body, else of the form or the query. */
		public String get(String name) {
			if (param.has(name)) {
				return param.optString(name);
			}
			return form.containsKey(name) ? form.get(name) : query.get(name);
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	public final File dir;
	public final JSONObject data;
	private final Map<String, Route> mRoutes = new HashMap<String, Route>();
	private final Map<String, HttpHandler> mContexts = new HashMap<String, HttpHandler>();
	private HttpServer mServer;

	public MarketServer(File dir) throws Exception {
		this.dir = dir;
		data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
		route("/art/", r -> new File(dir, "art/" + new File(r.path).getName()));
		for (String module : MODULES) {
			try {
				Class.forName(module).getMethod("register", MarketServer.class).invoke(null, this);
			} catch (ClassNotFoundException e) {
				// a module not on the class path is skipped
			}
		}
	}

	/** key: a JSON "type", or a path prefix starting with "/". */
	public void route(String key, Route route) {
		mRoutes.put(key, route);
	}

	/** A handler that answers a path prefix itself (headers, status, streaming). */
	public void context(String path, HttpHandler handler) {
		mContexts.put(path, handler);
	}

	public JSONArray apps() {
		return data.optJSONArray("apps");
	}

	public static String url(String path) {
		return BASE + path;
	}

	public MarketServer start() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		mServer.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "market-server");
			t.setDaemon(true);
			return t;
		}));
		mServer.createContext("/", this::handle);
		for (Map.Entry<String, HttpHandler> e : mContexts.entrySet()) {
			mServer.createContext(e.getKey(), e.getValue());
		}
		mServer.start();
		return this;
	}

	public HttpServer httpServer() {
		return mServer;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange ex) {
		try {
			Request r = read(ex);
			Route route = mRoutes.get(r.type());
			if (route == null) {
				String best = null;
				for (String key : mRoutes.keySet()) {
					if (key.startsWith("/") && r.path.startsWith(key) && (best == null || key.length() > best.length())) {
						best = key;
					}
				}
				route = best == null ? null : mRoutes.get(best);
			}
			Object answer;
			try {
				answer = route == null ? error(404, "unknown request " + r.path + " " + r.type()) : route.answer(r);
			} catch (Exception e) {
				e.printStackTrace();
				answer = error(500, String.valueOf(e));
			}
			byte[] body;
			String contentType = "application/json; charset=utf-8";
			if (answer instanceof File) {
				if (!((File) answer).isFile()) {
					send(ex, 404, "text/plain", "not found".getBytes());
					return;
				}
				body = Files.readAllBytes(((File) answer).toPath());
				contentType = ((File) answer).getName().endsWith(".png") ? "image/png" : "application/octet-stream";
			} else if (answer instanceof byte[]) {
				body = (byte[]) answer;
				contentType = "application/octet-stream";
			} else {
				body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
			}
			send(ex, 200, contentType, body);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** The answer the app's callers take for a failure: HTTP 200 with errcode/errmsg. */
	public static JSONObject error(int code, String msg) throws Exception {
		return new JSONObject().put("errcode", code).put("errmsg", msg);
	}

	private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Request read(HttpExchange ex) throws Exception {
		Request r = new Request();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getPath();
		parse(ex.getRequestURI().getRawQuery(), r.query);
		byte[] body = readAll(ex.getRequestBody());
		String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (contentType.startsWith("multipart/form-data")) {
			// the boundary may be followed by "; charset=..."
			multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), r.parts);
			for (Map.Entry<String, byte[]> e : r.parts.entrySet()) {
				r.form.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
			}
		} else {
			parse(new String(body, StandardCharsets.UTF_8), r.form);
		}
		String param = r.form.containsKey("param") ? r.form.get("param") : r.query.get("param");
		if (param != null && param.trim().startsWith("{")) {
			r.param = new JSONObject(param);
		}
		return r;
	}

	private static void parse(String s, Map<String, String> into) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException e) {
				// a value the client did not encode: keep it as sent
				into.put(name, value);
			}
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, byte[]> into) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			into.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Starts the server on 127.0.0.1:18765 with the data in args[0] (default stubs/server). */
	public static void main(String[] args) throws Exception {
		new MarketServer(new File(args.length > 0 ? args[0] : "stubs/server")).start();
		System.out.println("market server on " + BASE);
	}
}
