package server;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * The web search pages that ActivityQiuQiu shows, in place of the outside search site: a result
 * list whose links are /wap/download/{id}/{package}/{name}/{size}, and for each a download page
 * whose APK link carries the site's "res.qiuqiu.so/s/apk/" mark on the server's own /apk/ file.
 */
public class WebSearchApi {

	public static void register(MarketServer s) {
		s.context("/wap/", ex -> {
			try {
				send(ex, page(s, ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery()));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ex.close();
			}
		});
	}

	private static String page(MarketServer s, String path, String query) throws Exception {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		if (path.startsWith("/wap/download/")) {
			String[] parts = path.split("/");
			html.append("<h3>").append(URLDecoder.decode(parts[5], "UTF-8")).append("</h3><a href=\"")
					.append(MarketServer.url("/apk/" + parts[4] + ".apk?res.qiuqiu.so/s/apk/")).append("\">下载</a>");
		} else {
			String word = query == null || !query.startsWith("word=") ? "" : URLDecoder.decode(query.substring(5), "UTF-8");
			String k = word.trim().toLowerCase(Locale.ROOT);
			for (int i = 0; i < s.apps().length(); i++) {
				JSONObject a = s.apps().getJSONObject(i);
				if (!k.isEmpty() && (a.optString("name").contains(k) || a.optString("en_name").toLowerCase(Locale.ROOT).contains(k))) {
					html.append("<p><a href=\"/wap/download/").append(a.optInt("id")).append('/').append(a.optString("pkgName"))
							.append('/').append(URLEncoder.encode(a.optString("name"), "UTF-8")).append('/')
							.append(a.optInt("size")).append("\">").append(a.optString("name")).append("</a></p>");
				}
			}
		}
		return html.append("</body></html>").toString();
	}

	private static void send(HttpExchange ex, String html) throws Exception {
		byte[] body = html.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
