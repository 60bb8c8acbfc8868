package com.alrolix.market.provider;

import android.net.Uri;

/** The favourite apps: app_id, app_name, package_name, size, score, version, icon_url, desc_short. */
public class CollectAppInfo {
	static final String TABLE = "collect";
	public static final Uri CONTENT_URI = PackageInfoProvider.uri(TABLE);
}
