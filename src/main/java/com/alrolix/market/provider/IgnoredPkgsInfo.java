package com.alrolix.market.provider;

import android.net.Uri;

/**
 * Updates of installed apps: pkgname, name, version_name, version_code, app_id, apk_url, size;
 * flg 1 = ignored by the user, xpk 1 = hidden; iu_size, iu_url, to_md5 = the incremental patch.
 */
public class IgnoredPkgsInfo {
	static final String TABLE = "ignored";

	public static class IgnoredPkgsInfoColumns {
		public static final Uri CONTENT_URI = PackageInfoProvider.uri(TABLE);
	}
}
