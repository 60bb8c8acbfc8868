package com.alrolix.market.provider;

import android.net.Uri;

/** Downloaded APK files: package_name, title, apk_path, version_name, version_code, size. */
public class DownloadedPkgInfo {
	static final String TABLE = "downloaded";
	public static final Uri CONTENT_URI = PackageInfoProvider.uri(TABLE);
}
