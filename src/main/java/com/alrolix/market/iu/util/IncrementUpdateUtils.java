package com.alrolix.market.iu.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alrolix.market.iu.model.IUInfo;
import com.alrolix.market.model.Asset;
import com.alrolix.market.provider.IgnoredPkgsInfo;
import com.alrolix.market.service.IncrementUpdateService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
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

	/** The next page of updatable packages with their APK's MD5; "" when all were sent. */
	public static String CheckIUPackageList(Context context) {
		Cursor c = context.getContentResolver().query(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI,
				new String[] { "pkgname", "version_code" }, "flg = 0", null, "_id");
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
					item.put("versionCode", c.getInt(1));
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
			String path = context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir;
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				md.update(buf, 0, n);
			}
			in.close();
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
