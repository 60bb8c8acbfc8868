package com.alrolix.market.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/** Installed apps: package_name, version_name, version_code, title, size, last_update_time, system. */
public class LocalInstalledAppInfo {
	static final String TABLE = "local_installed";
	public static final Uri CONTENT_URI = PackageInfoProvider.uri(TABLE);

	public static Cursor getAllLocalApp(ContentResolver cr, boolean withSystem, String sortOrder) {
		return cr.query(CONTENT_URI, null, withSystem ? null : "system = 0", null, sortOrder);
	}

	public static void deleteOneLocalAppByPackageName(ContentResolver cr, String pkg) {
		cr.delete(CONTENT_URI, "package_name = ?", new String[] { pkg });
	}
}
