package server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * APK downloads of the local server: /apk/PACKAGE.apk is a small real APK of that catalogue app
 * (its package, version and name, padded to its listed size, signed with the server's own key),
 * built on first request with aapt and jarsigner. A Range request gets the rest from that byte.
 * Bytes go out at about 0.5 MB/s, as over a network, so that progress shows.
 */
public class DownloadApi {
	private static final File OUT = new File(System.getProperty("java.io.tmpdir"), "market-apks");
	private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

	public static void register(MarketServer s) {
		s.context("/apk/", ex -> {
			try {
				serve(s, ex);
			} catch (IOException e) {
				// the client stopped reading: a paused download
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ex.close();
			}
		});
	}

	private static void serve(MarketServer s, HttpExchange ex) throws Exception {
		String name = new File(ex.getRequestURI().getPath()).getName();
		File apk = name.endsWith(".apk") ? apk(s, name.substring(0, name.length() - 4)) : null;
		if (apk == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		long length = apk.length();
		long from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			from = Long.parseLong(range.substring(6, range.indexOf('-')));
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		if (from >= length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
			ex.sendResponseHeaders(416, -1);
			return;
		} else if (from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
			ex.sendResponseHeaders(206, length - from);
		} else {
			ex.sendResponseHeaders(200, length);
		}
		try (RandomAccessFile in = new RandomAccessFile(apk, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[16 * 1024];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				out.flush();
				Thread.sleep(30);
			}
		}
	}

	/** The APK of a catalogue app ("client" is the market itself), or null. */
	static synchronized File apk(MarketServer s, String name) throws Exception {
		JSONObject app = null;
		String pkg = name;
		if (name.equals("client")) {
			app = s.data.getJSONObject("client");
			pkg = "com.alrolix.game";
		}
		JSONArray apps = s.apps();
		for (int i = 0; app == null && i < apps.length(); i++) {
			if (apps.getJSONObject(i).getString("pkgName").equals(name)) {
				app = apps.getJSONObject(i);
			}
		}
		return app == null ? null : build(pkg, app, app.getInt("versionCode"));
	}

	/** The APK of an app at a version: the same bytes but for the manifest and signature. */
	public static synchronized File build(String pkg, JSONObject app, int versionCode) throws Exception {
		File apk = new File(OUT, pkg + "-" + versionCode + ".apk");
		if (apk.isFile()) {
			return apk;
		}
		File work = new File(OUT, pkg + "-" + versionCode);
		new File(work, "assets").mkdirs();
		String label = app.optString("name", "Market").replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
		Files.write(new File(work, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"" + pkg + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\""
				+ app.optString("version", app.optString("versionName")) + "\">\n<application android:label=\"" + label
				+ "\" android:hasCode=\"false\" />\n</manifest>\n").getBytes(StandardCharsets.UTF_8));
		byte[] pad = new byte[Math.max(0, app.optInt("size", 0) - 4096)];
		new Random(pkg.hashCode()).nextBytes(pad);
		try (FileOutputStream out = new FileOutputStream(new File(work, "assets/pad.bin"))) {
			out.write(pad);
		}
		File unsigned = new File(work, "unsigned.apk");
		run("aapt", "package", "-f", "-0", "bin", "-M", work + "/AndroidManifest.xml", "-A", work + "/assets", "-I", FRAMEWORK,
				"-F", unsigned.getPath());
		File keystore = new File(OUT, "server.keystore");
		if (!keystore.isFile()) {
			run("keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "market", "-keypass", "market",
					"-alias", "market", "-keyalg", "RSA", "-keysize", "2048", "-validity", "10000", "-dname", "CN=Market Server");
		}
		run("jarsigner", "-keystore", keystore.getPath(), "-storepass", "market", "-signedjar", apk.getPath(),
				unsigned.getPath(), "market");
		return apk;
	}

	private static void run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		byte[] log = p.getInputStream().readAllBytes();
		if (p.waitFor() != 0) {
			throw new Exception(String.join(" ", cmd) + ": " + new String(log));
		}
	}
}
