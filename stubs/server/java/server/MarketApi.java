package server;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The market API of the local server: lists, categories, ranks, topics, banners, activities,
 * search, details, comments, gift bags, installed look-up, session and feedback (incremental
 * updates: IuApi), each computed from the request and data.json. Lists answer {total, start, list}.
 */
public class MarketApi {
	private final MarketServer s;
	/** Comments kept while the server runs; a reply has a parent id. */
	public final JSONArray comments = new JSONArray();
	/** Feedback kept while the server runs. */
	public final JSONArray feedback = new JSONArray();
	public final JSONArray downloadLogs = new JSONArray();
	/** Drawn gift codes: user (see user()) to gift id to code. */
	public final Map<String, Map<Integer, String>> drawn = new HashMap<String, Map<Integer, String>>();
	private final Map<Integer, Integer> mLeft = new HashMap<Integer, Integer>();
	private final Map<String, Integer> mLikes = new HashMap<String, Integer>();

	public static MarketApi sInstance;

	public static void register(MarketServer server) throws Exception {
		sInstance = new MarketApi(server);
	}

	private MarketApi(MarketServer server) throws Exception {
		s = server;
		JSONArray seed = s.data.optJSONArray("comments");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject c = new JSONObject(seed.optJSONObject(i).toString());
			c.put("id", i + 1).put("parentId", 0);
			comments.put(c);
		}
		for (JSONObject app : apps(a -> a.has("gifts"))) {
			for (JSONObject g : list(app.optJSONArray("gifts"))) {
				mLeft.put(g.optInt("id"), g.optInt("num"));
			}
		}
		// lists
		s.route("app.list.featured", r -> page(apps(a -> true), r));
		s.route("app.list.tygame", r -> page(apps(this::isGame), r));
		// cat "game" or "app" keeps those alone
		s.route("app.list.rank", r -> page(byDownloads(apps(a -> r.get("cat") == null || "game".equals(r.get("cat")) == isGame(a))), r));
		s.route("app.list.category", r -> page(sorted(apps(a -> a.optInt("categoryId") == r.getInt("id", 0)), r.get("sort")), r));
		s.route("app.list.fast", r -> page(apps(a -> a.optInt("size") < 2000000), r));
		s.route("showlist", r -> {
			JSONObject p = r.param.optJSONObject("params");
			List<JSONObject> apps = apps(a -> true);
			return page("rank".equals(p.optString("showPlace")) ? byDownloads(apps) : apps, p.optInt("indexStart"), p.optInt("size", 20));
		});
		s.route("app.list.guess", r -> {
			JSONArray sent = r.param.optJSONArray("packages");
			List<Integer> cats = new ArrayList<Integer>();
			List<String> pkgs = new ArrayList<String>();
			for (int i = 0; sent != null && i < sent.length(); i++) {
				JSONObject app = app(sent.optJSONObject(i).optString("package"));
				pkgs.add(sent.optJSONObject(i).optString("package"));
				if (app != null) {
					cats.add(app.optInt("categoryId"));
				}
			}
			return page(byDownloads(apps(a -> cats.contains(a.optInt("categoryId")) && !pkgs.contains(a.optString("pkgName")))), 0, r.getInt("size", 20));
		});
		s.route("app.list.recommended", r -> page(byDownloads(apps(a -> a.optInt("categoryId") == r.getInt("categoryId", 0)
				&& !a.optString("pkgName").equals(r.get("packageName")))), 0, r.getInt("size", 4)));
		s.route("category.list", r -> {
			JSONArray groups = new JSONArray();
			JSONArray names = s.data.optJSONArray("groups");
			for (int g = 0; g < names.length(); g++) {
				JSONArray cats = new JSONArray();
				for (JSONObject c : list(s.data.optJSONArray("categories"))) {
					if (c.optInt("group") == g) {
						cats.put(new JSONObject().put("id", c.optInt("id")).put("name", c.optString("name"))
								.put("iconUrl", MarketServer.url("/art/category.png")).put("type", c.optInt("type", 1)));
					}
				}
				groups.put(new JSONObject().put("name", names.optString(g)).put("list", cats));
			}
			return new JSONObject().put("groups", groups);
		});
		// topics and banners
		s.route("topic.applist.insert", r -> topicRows(false));
		s.route("topicgame.applist.insert", r -> topicRows(true));
		s.route("app.list.topic", r -> topics(0, 6));
		s.route("topic.list.history", r -> topics(r.getInt("start", 0), r.getInt("size", 20)));
		s.route("app.detail.topic", r -> page(topicApps(r.getInt("id", 0)), r));
		s.route("app.detail.topicgame", r -> page(topicApps(r.getInt("id", 0)), r));
		s.route("app.list.banner", r -> banners(false, r));
		s.route("app.list.tybanner", r -> banners(false, r));
		s.route("app.list.tygamebanner", r -> banners(true, r));
		// activities
		s.route("marking.last", r -> {
			List<JSONObject> all = list(s.data.optJSONArray("activities"));
			all.sort(Comparator.comparingLong((JSONObject a) -> a.optLong("endDate")).reversed());
			return new JSONObject().put("activity", activity(all.get(0)));
		});
		s.route("marking.list", r -> {
			JSONArray out = new JSONArray();
			List<JSONObject> all = list(s.data.optJSONArray("activities"));
			int start = r.getInt("start", 0);
			for (int i = start; i < Math.min(all.size(), start + r.getInt("size", 20)); i++) {
				out.put(activity(all.get(i)));
			}
			return new JSONObject().put("total", all.size()).put("start", start).put("list", out);
		});
		s.route("marking.one", r -> {
			for (JSONObject a : list(s.data.optJSONArray("activities"))) {
				if (a.optInt("id") == r.getInt("mkid", -1)) {
					List<JSONObject> apps = appsOf(a.optJSONArray("apps"));
					return page(apps, 0, apps.size()).put("activity", activity(a));
				}
			}
			return MarketServer.error(404, "活动不存在");
		});
		s.route("marking.active", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject a : list(s.data.optJSONArray("activities"))) {
				for (int i = 0; i < a.optJSONArray("apps").length(); i++) {
					out.put(new JSONObject().put("packageName", a.optJSONArray("apps").optString(i)).put("id", a.optInt("id")));
				}
			}
			return new JSONObject().put("list", out);
		});
		// search
		s.route("app.hotSearchWords.new", r -> new JSONObject().put("list", s.data.optJSONArray("hotWords"))
				.put("hints", s.data.optJSONArray("hints")));
		s.route("app.searchByWords.new", r -> page(search(r.get("key")), r));
		s.route("app.list.search", r -> {
			JSONObject filter = r.param.optJSONObject("filter");
			int min = filter == null ? 0 : filter.optInt("minSize"), max = filter == null ? Integer.MAX_VALUE : filter.optInt("maxSize", Integer.MAX_VALUE);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : search(r.get("query"))) {
				if (a.optInt("size") >= min && a.optInt("size") <= max) {
					found.add(a);
				}
			}
			return page(found, r.getInt("indexStart", 0), r.getInt("size", 20));
		});
		s.route("/anzhi", r -> {
			String type = r.get("type");
			if ("search".equals(type)) {
				int size = r.getInt("size", 20);
				return page(search(r.get("keyword")), r.getInt("page", 0) * size, size);
			}
			return detail(r.get("package"), r.getInt("id", 0));
		});
		s.route("/qihu", r -> page(search(r.get("kw")), 0, 20));
		// detail and comments
		s.route("app.detail", r -> detail(r.get("packagename"), r.getInt("id", 0)));
		s.route("/detail", r -> detail(r.get("packageName"), r.getInt("id", 0)));
		s.route("accountcomment.list", r -> {
			JSONObject app = r.get("packageName") != null ? app(r.get("packageName")) : app(r.getInt("appid", 0));
			return commentPage(c -> app != null && c.optString("pkgName").equals(app.optString("pkgName")) && c.optInt("parentId") == 0,
					r.getInt("start", 0), r.getInt("size", 20));
		});
		s.route("/api/comment", r -> commentPage(c -> c.optInt("parentId") == r.getInt("commentid", -1),
				r.getInt("replyStart", 0), r.getInt("replySize", 20)));
		s.route("accountcomment.add.score", r -> addComment(r.get("packagename"), 0, r.get("commentContent"),
				r.getInt("score", 0), r.get("phonetype")));
		s.route("accountcomment.add", r -> {
			JSONObject app = app(r.getInt("appid", 0));
			return addComment(app == null ? null : app.optString("pkgName"), r.getInt("parentId", 0), r.get("commentContent"),
					r.getInt("rating", 0), r.get("ticket"));
		});
		s.route("like.check_if_app_liked", r -> new JSONObject().put("result", 1)
				.put("attitude", mLikes.getOrDefault(r.get("ticket") + "/" + r.get("packagename"), 0)));
		s.route("like.app", r -> {
			if (r.get("ticket") == null || r.get("ticket").isEmpty()) {
				return new JSONObject().put("result", -801).put("message", "请先登录");
			}
			mLikes.put(r.get("ticket") + "/" + r.get("packagename"), r.getInt("actiontype", 0));
			return new JSONObject().put("result", 1).put("message", "操作成功");
		});
		// gift bags
		s.route("app.list.gift", r -> user(r) == null ? MarketServer.error(-801, "请先登录").put("list", new JSONArray())
				: giftPage(apps(a -> a.has("gifts")), user(r), r));
		s.route("app.list.mygift", r -> {
			String uid = user(r);
			if (uid == null || uid.isEmpty()) {
				return MarketServer.error(-801, "请先登录").put("list", new JSONArray());
			}
			Map<Integer, String> mine = drawn.getOrDefault(uid, new HashMap<Integer, String>());
			return giftPage(apps(a -> a.has("gifts") && list(a.optJSONArray("gifts")).stream().anyMatch(g -> mine.containsKey(g.optInt("id")))),
					uid, r);
		});
		s.route("app.info.gift", r -> {
			JSONObject app = app(r.get("package"));
			if (app == null) {
				return MarketServer.error(404, "应用不存在");
			}
			return new JSONObject().put("result", 1).put("item", giftItem(app, user(r))).put("loginExpired", user(r) == null);
		});
		s.route("app.list.getgift", r -> {
			int id = r.getInt("giftid", 0);
			JSONObject answer = new JSONObject().put("giftid", id).put("packageName", r.get("package"));
			String uid = user(r);
			if (uid == null || uid.isEmpty()) {
				return answer.put("result", -801).put("errmsg", "请先登录");
			}
			if (!mLeft.containsKey(id)) {
				return answer.put("result", -1).put("errmsg", "礼包不存在");
			}
			Map<Integer, String> mine = drawn.computeIfAbsent(uid, k -> new HashMap<Integer, String>());
			if (mine.containsKey(id)) {
				return answer.put("result", 0).put("code", mine.get(id)).put("errmsg", "已经领取过了");
			}
			if (mLeft.get(id) <= 0) {
				return answer.put("result", -2).put("errmsg", "礼包已领完");
			}
			mLeft.put(id, mLeft.get(id) - 1);
			String code = String.format(Locale.US, "G%d-%s", id, md5(uid + "/" + id).substring(0, 8).toUpperCase(Locale.US));
			mine.put(id, code);
			return answer.put("result", 1).put("code", code);
		});
		// installed packages, session, feedback, logs
		s.route("install.list", r -> {
			JSONArray out = new JSONArray();
			JSONArray sent = r.param.optJSONArray("packList");
			for (int i = 0; sent != null && i < sent.length(); i++) {
				JSONObject p = sent.optJSONObject(i);
				JSONObject o = new JSONObject().put("packageName", p.optString("pkgName")).put("name", p.optString("name"))
						.put("sizeStr", p.optString("sizeStr")).put("version", p.optString("version"))
						.put("mode", p.optInt("mode")).put("canMove", p.optBoolean("canMove"));
				JSONObject app = app(p.optString("pkgName"));
				if (app != null) {
					o.put("name", app.optString("name")).put("newVersion", app.optString("version"))
							.put("newVersionCode", app.optInt("versionCode")).put("id", app.optInt("id")).put("size", app.optInt("size"))
							.put("apkUrl", MarketServer.url("/apk/" + app.optString("pkgName") + ".apk"));
					out.put(o);
				}
			}
			return new JSONObject().put("total", out.length()).put("list", out);
		});
		s.route("client.launch", r -> {
			JSONObject c = s.data.optJSONObject("client");
			boolean update = c.optInt("versionCode") > r.getInt("clientVersionCode", 0);
			long released = java.time.LocalDate.parse(c.optString("lastUpdate")).atStartOfDay(java.time.ZoneId.systemDefault())
					.toInstant().toEpochMilli();
			return new JSONObject().put("selfUpdate", update).put("selfUpdateMust", c.optBoolean("force"))
					.put("last_modify_time", released).put("apk_size", c.optInt("size"))
					.put("selfUpdateMessage", update ? "发现新版本 " + c.optString("versionName") : c.optString("message"))
					.put("selfUpdateUrl", MarketServer.url("/apk/" + c.optString("apk"))).put("versionCode", c.optInt("versionCode"))
					.put("version_name", c.optString("versionName")).put("allowedLead", c.optString("allowedLead")).put("imgUrl", c.has("loadingImg") ? MarketServer.url("/art/" + c.optString("loadingImg")) : null)
					.put("endTime", c.has("loadingImg") ? String.valueOf(c.optLong("endTime")) : null).put("servertime", System.currentTimeMillis())
					.put("loadingImgUrl", MarketServer.url("/art/" + c.optString("loadingImg")))
					.put("iconUrl", MarketServer.url("/art/category.png")).put("tyactivityimgUrl", MarketServer.url("/art/banner2.png"))
					.put("ringurl", MarketServer.url("/ring")).put("detailsurl", MarketServer.url("/detail"));
		});
		s.route("feedback.add", r -> {
			if (r.get("feedbackContent") == null || r.get("feedbackContent").trim().isEmpty()) {
				return new JSONObject().put("resultid", 1).put("errmsg", "内容为空");
			}
			feedback.put(new JSONObject().put("email", r.get("email")).put("content", r.get("feedbackContent")));
			return new JSONObject().put("resultid", 0);
		});
		s.route("/api/log", r -> new JSONObject().put("result", 1));
		s.route("log.add", r -> {
			downloadLogs.put(r.param);
			return new JSONObject().put("result", 1);
		});
		s.route("log.debugfeedback", r -> new JSONObject().put("result", 1));
	}

	// ---- the catalogue

	public static List<JSONObject> list(JSONArray array) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			out.add(array.optJSONObject(i));
		}
		return out;
	}

	/** The apps named in a JSON array of package names. */
	private List<JSONObject> appsOf(JSONArray names) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < names.length(); i++) {
			out.add(app(names.optString(i)));
		}
		return out;
	}

	public List<JSONObject> apps(Predicate<JSONObject> filter) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : list(s.apps())) {
			if (filter.test(a)) {
				out.add(a);
			}
		}
		return out;
	}

	public JSONObject app(String pkg) {
		for (JSONObject a : list(s.apps())) {
			if (a.optString("pkgName").equals(pkg)) {
				return a;
			}
		}
		return null;
	}

	private JSONObject app(int id) {
		for (JSONObject a : list(s.apps())) {
			if (a.optInt("id") == id) {
				return a;
			}
		}
		return null;
	}

	private JSONObject category(int id) {
		for (JSONObject c : list(s.data.optJSONArray("categories"))) {
			if (c.optInt("id") == id) {
				return c;
			}
		}
		return null;
	}

	private boolean isGame(JSONObject app) {
		return category(app.optInt("categoryId")).optInt("group") == 0;
	}

	private static List<JSONObject> byDownloads(List<JSONObject> apps) {
		apps.sort(Comparator.comparingInt((JSONObject a) -> a.optInt("downloads")).reversed());
		return apps;
	}

	/** sort: "downloads", "time" (newest first), "score"; else the catalogue's order. */
	private static List<JSONObject> sorted(List<JSONObject> apps, String sort) {
		if ("downloads".equals(sort)) {
			return byDownloads(apps);
		} else if ("time".equals(sort)) {
			apps.sort(Comparator.comparing((JSONObject a) -> a.optString("lastUpdate")).reversed());
		} else if ("score".equals(sort)) {
			apps.sort(Comparator.comparingInt((JSONObject a) -> a.optInt("score")).reversed());
		}
		return apps;
	}

	/** Apps whose name, English name, package or category holds the keyword, most downloaded first. */
	private List<JSONObject> search(String key) {
		String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
		return byDownloads(apps(a -> !k.isEmpty() && (a.optString("name").toLowerCase(Locale.ROOT).contains(k)
				|| a.optString("en_name").toLowerCase(Locale.ROOT).contains(k) || a.optString("pkgName").contains(k)
				|| category(a.optInt("categoryId")).optString("name").contains(k))));
	}

	/** An app as the client reads it. */
	public JSONObject appJson(JSONObject a) throws Exception {
		JSONArray shots = new JSONArray();
		for (int i = 0; i < a.optJSONArray("screenshots").length(); i++) {
			shots.put(MarketServer.url("/art/" + a.optJSONArray("screenshots").optString(i)));
		}
		int ratings = 0;
		for (JSONObject c : list(comments)) {
			if (c.optString("pkgName").equals(a.optString("pkgName")) && c.optInt("parentId") == 0) {
				ratings++;
			}
		}
		return new JSONObject().put("id", a.optInt("id")).put("packageName", a.optString("pkgName"))
				.put("name", a.optString("name")).put("enName", a.optString("en_name"))
				.put("version", a.optString("version")).put("versionCode", a.optInt("versionCode"))
				.put("size", a.optInt("size")).put("sizeStr", String.format(Locale.US, "%.1fM", a.optInt("size") / 1048576f))
				.put("score", a.optInt("score")).put("ratingCount", ratings)
				.put("iconUrl", MarketServer.url("/art/" + a.optString("icon")))
				.put("description", a.optString("description")).put("updateInfo", a.optString("updateInfo"))
				.put("author", a.optString("author")).put("categoryId", a.optInt("categoryId"))
				.put("categoryName", category(a.optInt("categoryId")).optString("name"))
				.put("lastUpdate", a.optString("lastUpdate"))
				.put("apkUrl", MarketServer.url("/apk/" + a.optString("pkgName") + ".apk"))
				.put("hasGiftBag", a.has("gifts")).put("downloadCountMin", a.optInt("downloads"))
				.put("markUrl", a.has("gifts") ? MarketServer.url("/art/gift_mark.png") : "")
				.put("downloadCountMax", a.optInt("downloads")).put("appType", isGame(a) ? 1 : 0)
				.put("permissions", a.optJSONArray("permissions")).put("screenshots", shots);
	}

	private JSONObject page(List<JSONObject> apps, MarketServer.Request r) throws Exception {
		return page(apps, r.getInt("start", 0), r.getInt("size", 20));
	}

	/** One page of apps from start, with the true total. */
	private JSONObject page(List<JSONObject> apps, int start, int size) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = Math.max(start, 0); i < Math.min(apps.size(), start + size); i++) {
			out.put(appJson(apps.get(i)));
		}
		return new JSONObject().put("total", apps.size()).put("start", start).put("list", out);
	}

	private JSONObject detail(String pkg, int id) throws Exception {
		JSONObject app = pkg != null && !pkg.isEmpty() ? app(pkg) : app(id);
		return app == null ? MarketServer.error(404, "应用不存在") : new JSONObject().put("app", appJson(app));
	}

	private List<JSONObject> topicApps(int id) throws Exception {
		for (JSONObject t : list(s.data.optJSONArray("topics"))) {
			if (t.optInt("id") == id) {
				return appsOf(t.optJSONArray("apps"));
			}
		}
		return new ArrayList<JSONObject>();
	}

	private JSONObject topics(int start, int size) throws Exception {
		JSONArray out = new JSONArray();
		List<JSONObject> all = list(s.data.optJSONArray("topics"));
		for (int i = start; i < Math.min(all.size(), start + size); i++) {
			JSONObject t = all.get(i);
			out.put(new JSONObject().put("id", t.optInt("id")).put("name", t.optString("name"))
					.put("imgUrl", MarketServer.url("/art/" + t.optString("img"))));
		}
		return new JSONObject().put("total", out.length()).put("cushotAppsId", s.data.optInt("essentialTopic")).put("list", out);
	}

	/** Topic rows to splice into a list: one after every five apps. */
	private JSONObject topicRows(boolean game) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject t : list(s.data.optJSONArray("topics"))) {
			if (t.optBoolean("game") == game) {
				out.put(new JSONObject().put("topicId", t.optInt("id")).put("topicName", t.optString("name"))
						.put("name", t.optString("name")).put("topicNextIndex", 5)
						.put("iconUrl", MarketServer.url("/art/" + t.optString("img"))));
			}
		}
		return new JSONObject().put("total", out.length()).put("start", 0).put("list", out);
	}

	private JSONObject banners(boolean game, MarketServer.Request r) throws Exception {
		JSONArray out = new JSONArray();
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject b : list(s.data.optJSONArray("banners"))) {
			if (b.optBoolean("game") == game) {
				all.add(b);
			}
		}
		int start = r.getInt("start", 0);
		for (int i = start; i < Math.min(all.size(), start + r.getInt("size", 5)); i++) {
			JSONObject b = all.get(i);
			JSONObject o = new JSONObject().put("id", b.optInt("id")).put("type", b.optInt("type")).put("name", b.optString("name"))
					.put("imgUrl", MarketServer.url("/art/" + b.optString("img")))
					.put("bigiconUrl", MarketServer.url("/art/" + b.optString("img")));
			JSONObject app = app(b.optString("pkg"));
			if (app != null) {
				o.put("packageName", app.optString("pkgName")).put("hasGiftBag", app.has("gifts"))
						.put("apkUrl", MarketServer.url("/apk/" + app.optString("pkgName") + ".apk"));
			}
			out.put(o);
		}
		return new JSONObject().put("total", all.size()).put("start", start).put("list", out);
	}

	private static JSONObject activity(JSONObject a) throws Exception {
		return new JSONObject().put("id", a.optInt("id")).put("title", a.optString("title")).put("content", a.optString("content"))
				.put("imgUrl", MarketServer.url("/art/" + a.optString("img"))).put("endDate", a.optLong("endDate"))
				.put("num", a.optInt("num")).put("buttonState", a.optInt("state"));
	}

	private JSONObject commentPage(Predicate<JSONObject> filter, int start, int size) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : list(comments)) {
			if (filter.test(c)) {
				found.add(c);
			}
		}
		found.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("time")).reversed());
		JSONArray out = new JSONArray();
		for (int i = start; i < Math.min(found.size(), start + size); i++) {
			JSONObject c = found.get(i);
			JSONObject app = app(c.optString("pkgName"));
			JSONArray replys = new JSONArray();
			for (JSONObject reply : list(comments)) {
				if (reply.optInt("parentId") == c.optInt("id")) {
					replys.put(new JSONObject().put("id", reply.optInt("id")).put("name", reply.optString("deviceName"))
							.put("content", reply.optString("content")).put("time", reply.optLong("time")));
				}
			}
			out.put(new JSONObject().put("id", c.optInt("id")).put("appid", app == null ? 0 : app.optInt("id"))
					.put("name", c.optString("deviceName")).put("deviceName", c.optString("deviceName"))
					.put("content", c.optString("content")).put("score", c.optInt("score")).put("time", c.optLong("time"))
					.put("replys", replys));
		}
		return new JSONObject().put("total", found.size()).put("start", start).put("list", out);
	}

	private JSONObject addComment(String pkg, int parentId, String content, int score, String device) throws Exception {
		if (pkg == null || app(pkg) == null) {
			return MarketServer.error(404, "应用不存在");
		}
		if (content == null || content.trim().isEmpty()) {
			return MarketServer.error(400, "评论内容不能为空").put("result", -1);
		}
		int id = comments.length() + 1;
		comments.put(new JSONObject().put("id", id).put("parentId", parentId).put("pkgName", pkg)
				.put("deviceName", device == null || device.isEmpty() ? "Android" : device).put("content", content.trim())
				.put("score", score).put("time", System.currentTimeMillis()));
		return new JSONObject().put("result", 1).put("id", id).put("message", "评论成功");
	}

	/**
	 * Whom a gift request is for: a market account by its tyid and the token that account.login gave
	 * it (null for another token), else a third-party account by its uid ("" for no one).
	 */
	private static String user(MarketServer.Request r) {
		String tyid = r.get("tyid");
		if (tyid != null && tyid.matches("ty\\d+")) {
			return tyid.equals(AccountApi.tyid(r.get("token"))) ? tyid : null;
		}
		return r.get("uid") == null ? "" : r.get("uid");
	}

	private JSONObject giftItem(JSONObject app, String uid) throws Exception {
		Map<Integer, String> mine = uid == null ? new HashMap<Integer, String>() : drawn.getOrDefault(uid, new HashMap<Integer, String>());
		JSONArray gifts = new JSONArray();
		for (JSONObject g : list(app.optJSONArray("gifts"))) {
			int id = g.optInt("id");
			JSONObject o = new JSONObject().put("id", String.valueOf(id)).put("desc", g.optString("desc"))
					.put("duration", g.optString("duration")).put("endtime", g.optString("endtime"))
					.put("num", mLeft.get(id)).put("drawstate", mine.containsKey(id) ? 1 : 0);
			if (mine.containsKey(id)) {
				o.put("code", mine.get(id));
			}
			gifts.put(o);
		}
		return new JSONObject().put("app", appJson(app)).put("gifts", gifts);
	}

	private JSONObject giftPage(List<JSONObject> apps, String uid, MarketServer.Request r) throws Exception {
		int start = r.getInt("start", 0);
		JSONArray out = new JSONArray();
		for (int i = start; i < Math.min(apps.size(), start + r.getInt("size", 20)); i++) {
			out.put(giftItem(apps.get(i), uid));
		}
		return new JSONObject().put("result", 1).put("total", apps.size()).put("start", start).put("list", out);
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
