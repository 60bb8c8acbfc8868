package server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

import io.sigpipe.jbsdiff.Diff;

/**
 * Incremental updates of the local server. /icu/patchfiles answers each sent package whose APK is
 * one the server built for the sent version (same MD5) and whose catalogue version is newer with
 * a real bsdiff patch to the new APK (jbsdiff) and the new APK's MD5; /icu/patch/ serves the
 * patches. The entry MD5s and merge failures that clients send are kept while it runs.
 */
public class IuApi {
	private static final File OUT = new File(System.getProperty("java.io.tmpdir"), "market-apks");
	public static final JSONArray entries = new JSONArray();
	public static final JSONArray failures = new JSONArray();

	public static void register(MarketServer s) {
		s.route("/icu/patchfiles", r -> {
			JSONArray out = new JSONArray();
			JSONArray sent = r.param.optJSONArray("list");
			for (int i = 0; sent != null && i < sent.length(); i++) {
				JSONObject p = sent.getJSONObject(i);
				JSONObject app = null;
				for (JSONObject a : MarketApi.list(s.apps())) {
					app = a.getString("pkgName").equals(p.optString("pkgName")) ? a : app;
				}
				int from = p.optInt("versionCode");
				if (app == null || from <= 0 || from >= app.getInt("versionCode")) {
					continue;
				}
				String pkg = app.getString("pkgName");
				File old = DownloadApi.build(pkg, app, from);
				if (!md5(old).equals(p.optString("md5"))) {
					continue;
				}
				File apk = DownloadApi.apk(s, pkg);
				File patch = new File(OUT, pkg + "-" + from + "-" + app.getInt("versionCode") + ".patch");
				if (!patch.isFile()) {
					try (OutputStream o = new FileOutputStream(patch)) {
						Diff.diff(Files.readAllBytes(old.toPath()), Files.readAllBytes(apk.toPath()), o);
					}
				}
				out.put(new JSONObject().put("pkgName", pkg).put("appId", app.getInt("id")).put("size", patch.length())
						.put("to_md5", md5(apk)).put("downloadUrl", MarketServer.url("/icu/patch/" + patch.getName())));
			}
			return new JSONObject().put("resultCode", 0).put("sendCrc", out.length() > 0).put("list", out);
		});
		s.route("/icu/patch/", r -> new File(OUT, new File(r.path).getName()));
		s.route("/icu/entrymd5", r -> {
			entries.put(r.param);
			return new JSONObject().put("resultCode", 0);
		});
		s.route("/icu/mergefailed", r -> {
			failures.put(r.param);
			return new JSONObject().put("resultCode", 0);
		});
	}

	public static String md5(File file) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
