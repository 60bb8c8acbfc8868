package com.alrolix.market.iu.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.alrolix.market.iu.model.IUInfo;
import com.alrolix.market.model.Asset;
import com.alrolix.market.provider.IgnoredPkgsInfo;
import com.alrolix.market.service.IncrementUpdateService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;

/** Incremental updates: the patches kept on the update rows and the lists sent to the server. */
public class IncrementUpdateUtils {
	private static final int PAGE_SIZE = 20;
	private static int sPageStart = 0;

	public static void updateIUInfo(ContentResolver cr, IUInfo info, String pkg) {
		ContentValues values = new ContentValues();
		values.put("iu_size", info.size);
		values.put("iu_url", info.downloadUrl);
		values.put("to_md5", info.to_md5);
		cr.update(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, values, "pkgname = ?",
				new String[] { pkg });
	}

	/** Gives an update row's patch size to its asset. */
	public static void checkIUAsset(Asset asset, Context context) {
		Cursor c = context.getContentResolver().query(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI,
				new String[] { "iu_size" }, "pkgname = ?", new String[] { asset.pkgName }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				asset.incrementUpdateSize = c.getLong(0);
			}
			c.close();
		}
	}

	/** The next page of updatable packages with their installed version and APK's MD5; "" when all were sent. */
	public static String CheckIUPackageList(Context context) {
		Cursor c = context.getContentResolver().query(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI,
				new String[] { "pkgname" }, "flg = 0", null, "_id");
		if (c == null) {
			return "";
		}
		JSONArray list = new JSONArray();
		String params = "";
		try {
			if (c.moveToPosition(sPageStart)) {
				do {
					JSONObject item = new JSONObject();
					item.put("pkgName", c.getString(0));
					try {
						item.put("versionCode", context.getPackageManager().getPackageInfo(c.getString(0), 0).versionCode);
					} catch (Exception e) {
					}
					item.put("md5", getMD5ByPkgName(context, c.getString(0)));
					list.put(item);
				} while (list.length() < PAGE_SIZE && c.moveToNext());
			}
			sPageStart += list.length();
			IncrementUpdateService.reachEnd = sPageStart >= c.getCount();
			if (IncrementUpdateService.reachEnd) {
				sPageStart = 0;
			}
			if (list.length() > 0) {
				params = new JSONObject().put("list", list).toString();
			}
		} catch (JSONException e) {
		} finally {
			c.close();
		}
		return params;
	}

	/** The next update row whose MD5 the server has not had, or null. */
	public static IUInfo getSendEntryMD5(Context context) {
		Cursor c = context.getContentResolver().query(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI,
				new String[] { "pkgname", "app_id" }, "md5_sent = 0 AND iu_size > 0", null, "_id");
		IUInfo info = null;
		if (c != null) {
			if (c.moveToFirst()) {
				info = new IUInfo();
				info.pkgName = c.getString(0);
				info.appId = c.getInt(1);
				info.to_md5 = getMD5ByPkgName(context, info.pkgName);
			}
			c.close();
		}
		IncrementUpdateService.sendEntryMD5End = info == null;
		return info;
	}

	public static String toParseParams(IUInfo info) {
		try {
			return new JSONObject().put("pkgName", info.pkgName).put("appId", info.appId)
					.put("md5", info.to_md5).toString();
		} catch (JSONException e) {
			return "";
		}
	}

	public static void updateIUInfoByAppId(IUInfo info, Context context) {
		ContentValues values = new ContentValues();
		values.put("md5_sent", 1);
		context.getContentResolver().update(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, values,
				"app_id = ?", new String[] { String.valueOf(info.appId) });
	}

	/** The MD5 of an installed package's APK, or "" when it is not installed. */
	public static String getMD5ByPkgName(Context context, String pkg) {
		try {
			return md5(Files.readAllBytes(new File(context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir).toPath()));
		} catch (Exception e) {
			return "";
		}
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** The patch of an update row: its URL, size, the new APK's MD5 and the app id; null when it has none. */
	public static Cursor queryIUInfo(Context context, String pkg) {
		Cursor c = context.getContentResolver().query(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI,
				new String[] { "iu_url", "iu_size", "to_md5", "app_id" }, "pkgname = ? AND iu_size > 0", new String[] { pkg }, null);
		if (c != null && !c.moveToFirst()) {
			c.close();
			c = null;
		}
		return c;
	}

	/**
	 * A downloaded patch (bsdiff) becomes the new APK in its file: the installed APK patched and checked
	 * against the row's to_md5. A failed merge is reported (report_increment_update_error) and the row
	 * loses its patch, so that the next try takes the whole APK. Returns the APK, or null after a failure.
	 */
	public static File mergePatch(Context context, String pkg, File file) {
		Cursor c = queryIUInfo(context, pkg);
		if (c == null) {
			return file;
		}
		String url = c.getString(0);
		String toMd5 = c.getString(2);
		int appId = c.getInt(3);
		c.close();
		String fromMd5 = getMD5ByPkgName(context, pkg);
		try {
			byte[] head = new byte[8];
			InputStream in = new FileInputStream(file);
			in.read(head);
			in.close();
			if (!new String(head, "US-ASCII").equals("BSDIFF40")) {
				return file;
			}
			byte[] patch = Files.readAllBytes(file.toPath());
			File merged = new File(file.getPath() + ".new");
			OutputStream out = new FileOutputStream(merged);
			try {
				Patch.patch(Files.readAllBytes(new File(context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir).toPath()),
						patch, out);
			} finally {
				out.close();
			}
			if (md5(Files.readAllBytes(merged.toPath())).equals(toMd5) && merged.renameTo(file)) {
				return file;
			}
			merged.delete();
		} catch (Exception e) {
		}
		Intent intent = new Intent("report_increment_update_error", Uri.parse("package:" + pkg));
		try {
			intent.putExtra("Extra", new JSONObject().put("pkgName", pkg).put("appId", appId).put("md5", fromMd5)
					.put("to_md5", toMd5).put("patchUrl", url).toString());
		} catch (JSONException e) {
		}
		context.sendBroadcast(intent);
		ContentValues values = new ContentValues();
		values.put("iu_size", 0);
		values.putNull("iu_url");
		context.getContentResolver().update(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI, values, "pkgname = ?",
				new String[] { pkg });
		file.delete();
		return null;
	}
}
