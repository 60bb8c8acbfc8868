package server;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * The game-resource service (com.zendalia.data's HjDataClient): /hj/res/status?gameId=N counts a
 * game's strategies, videos and news; /hj/strategy/list?packageName=P&count=C lists its first
 * strategies. The resources come from hj.json, kept in data under "hj"; an unknown game answers
 * 404 with errorCode/errorMessage.
 */
public class ResourceApi {

	public static void register(MarketServer s) throws Exception {
		JSONObject hj = new JSONObject(new String(Files.readAllBytes(new File(s.dir, "hj.json").toPath()), StandardCharsets.UTF_8));
		s.data.put("hj", hj);
		s.context("/hj/", ex -> {
			try {
				Map<String, String> query = new HashMap<String, String>();
				for (String pair : String.valueOf(ex.getRequestURI().getQuery()).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						query.put(pair.substring(0, eq), pair.substring(eq + 1));
					}
				}
				String path = ex.getRequestURI().getPath();
				JSONObject game = null;
				JSONArray games = hj.getJSONArray("resources");
				for (int i = 0; i < games.length(); i++) {
					JSONObject g = games.getJSONObject(i);
					if (g.optString("gameId").equals(query.get("gameId")) || g.optString("pkgName").equals(query.get("packageName"))) {
						game = g;
					}
				}
				if (game == null) {
					send(ex, 404, new JSONObject().put("errorCode", 404).put("errorMessage", "no such game"));
				} else if (path.endsWith("/res/status")) {
					JSONObject counts = new JSONObject().put("strategy_cnt", game.getJSONArray("strategies").length())
							.put("video_cnt", game.optInt("videos")).put("news_cnt", game.optInt("news"));
					send(ex, 200, new JSONObject().put("info", new JSONArray().put(counts)));
				} else {
					JSONArray all = game.getJSONArray("strategies");
					int count = Integer.parseInt(query.getOrDefault("count", "10"));
					JSONArray list = new JSONArray();
					for (int i = 0; i < all.length() && i < count; i++) {
						list.put(all.get(i));
					}
					send(ex, 200, new JSONObject().put("total", all.length()).put("hasMore", all.length() > count).put("list", list));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ex.close();
			}
		});
	}

	private static void send(HttpExchange ex, int code, JSONObject answer) throws Exception {
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
