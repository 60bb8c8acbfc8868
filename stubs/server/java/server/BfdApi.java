package server;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * The BFD collector and recommender (com.brarizo.mobile): /bfd/P.do and /bfd/bre/event keep the
 * reported events (data "bfd": "bdi" and "bre"); /bfd/bre/rec recommends catalogue apps: those
 * whose name holds "query", else those of the category of app "iid" (package or id) without it,
 * else all, most downloaded first, at most "count" (6).
 */
public class BfdApi {
	private static int sRequests;

	public static void register(MarketServer s) throws Exception {
		JSONObject bfd = new JSONObject().put("bdi", new JSONArray()).put("bre", new JSONArray());
		s.data.put("bfd", bfd);
		s.context("/bfd/", ex -> {
			try {
				String path = ex.getRequestURI().getPath();
				JSONObject answer = new JSONObject().put("status", 0);
				if (path.endsWith("/rec")) {
					answer = recommend(s, query(ex.getRequestURI().getRawQuery()));
				} else {
					JSONArray events = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
							.getJSONArray("events");
					JSONArray kept = bfd.getJSONArray(path.endsWith("/P.do") ? "bdi" : "bre");
					for (int i = 0; i < events.length(); i++) {
						kept.put(events.get(i));
					}
				}
				byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					ex.sendResponseHeaders(500, -1);
				} catch (Exception ignored) {
				}
			} finally {
				ex.close();
			}
		});
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : String.valueOf(raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	private static JSONObject recommend(MarketServer s, Map<String, String> q) throws Exception {
		JSONArray apps = s.apps();
		String iid = q.get("iid");
		String query = q.get("query");
		int category = -1;
		for (int i = 0; i < apps.length() && iid != null; i++) {
			JSONObject a = apps.getJSONObject(i);
			if (iid.equals(a.optString("pkgName")) || iid.equals(a.optString("id"))) {
				category = a.optInt("categoryId");
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < apps.length(); i++) {
			JSONObject a = apps.getJSONObject(i);
			boolean same = iid != null && (iid.equals(a.optString("pkgName")) || iid.equals(a.optString("id")));
			if (query != null ? a.optString("name").contains(query) : !same && (category < 0 || a.optInt("categoryId") == category)) {
				found.add(a);
			}
		}
		found.sort((a, b) -> b.optInt("downloads") - a.optInt("downloads"));
		JSONArray result = new JSONArray();
		int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : 6;
		for (int i = 0; i < found.size() && i < count; i++) {
			JSONObject a = found.get(i);
			result.put(new JSONObject().put("iid", a.optString("pkgName")).put("id", a.optInt("id")).put("name", a.optString("name")));
		}
		return new JSONObject().put("requestId", "rec-" + (++sRequests)).put("result", result);
	}
}
