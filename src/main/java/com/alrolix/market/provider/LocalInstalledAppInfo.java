/*
 * Reads, adds and removes rows of the provider's installed-apps table through a ContentResolver;
 * insert builds a row from a PackageInfo, and the other two methods filter by the system and
 * package_name columns.
 */
package com.alrolix.market.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/** Installed apps: package_name, version_name, version_code, title, size, last_update_time, system. */
public class LocalInstalledAppInfo {
	static final String TABLE = "local_installed";
	public static final Uri CONTENT_URI = PackageInfoProvider.uri(TABLE);

	public static Cursor getAllLocalApp(ContentResolver cr, boolean withSystem, String sortOrder) {
		// A null selection returns every row; with withSystem false, only rows whose system column
		// is 0 remain.
		return cr.query(CONTENT_URI, null, withSystem ? null : "system = 0", null, sortOrder);
	}

	public static void deleteOneLocalAppByPackageName(ContentResolver cr, String pkg) {
		// Removes every row carrying that package name, not only the first one.
		cr.delete(CONTENT_URI, "package_name = ?", new String[] { pkg });
	}

	/** Adds the row of an installed package, as the package manager describes it. */
	public static void insert(Context context, PackageInfo pi) {
		PackageManager pm = context.getPackageManager();
		ContentValues values = new ContentValues();
		values.put("package_name", pi.packageName);
		values.put("version_name", pi.versionName);
		values.put("version_code", pi.versionCode);
		values.put("title", String.valueOf(pi.applicationInfo.loadLabel(pm)));
		// The size is the byte length of the APK file at sourceDir.
		values.put("size", new File(pi.applicationInfo.sourceDir).length());
		values.put("last_update_time", pi.lastUpdateTime);
		// Stored as 1 or 0 so that getAllLocalApp can filter on system = 0.
		values.put("system", (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1 : 0);
		context.getContentResolver().insert(CONTENT_URI, values);
	}
}
