/*
 * File-system helpers: the SD card's state and free space, a splash cache folder, and file
 * creation with parent folders. A scan records the APK archives found under a folder in the
 * downloaded-packages table.
 */
package com.alrolix.market.util;

import java.io.File;
import java.io.IOException;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.alrolix.market.provider.DownloadedPkgInfo;

public class FileUtil {

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free bytes on the SD card, 0 when it is not mounted. */
	public static long getSDCardFreespace() {
		if (!isSDCardMounted()) {
			return 0;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// getAvailableBytes counts only the blocks usable by apps.
		return stat.getAvailableBytes();
	}

	public static File getSplashCacheDir(Context context) {
		File dir = new File(context.getCacheDir(), "splash");
		// The mkdirs result is ignored; the folder is returned either way.
		dir.mkdirs();
		return dir;
	}

	/** Makes the file and its folders if missing; true when it exists afterwards. */
	public static boolean createFile(File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// An existing file counts as success without being touched.
		return file.exists() || file.createNewFile();
	}

	/** Lists the APK files under dir (and its folders, when recursive) as downloaded packages. */
	public static void scanAndInsertApkFiles(Context context, File dir, boolean recursive, boolean apkOnly) {
		File[] files = dir.listFiles();
		// listFiles returns null for a non-folder or an I/O error, so nothing is recorded then.
		if (files == null) {
			return;
		}
		PackageManager pm = context.getPackageManager();
		for (File file : files) {
			if (file.isDirectory()) {
				if (recursive) {
					scanAndInsertApkFiles(context, file, recursive, apkOnly);
				}
				continue;
			}
			// With apkOnly false every file is tried, and files that are not package archives drop
			// out below.
			if (apkOnly && !file.getName().endsWith(".apk")) {
				continue;
			}
			PackageInfo pi = pm.getPackageArchiveInfo(file.getPath(), 0);
			if (pi == null) {
				continue;
			}
			// Pointing both source paths at the archive lets loadLabel read the label from it.
			pi.applicationInfo.sourceDir = file.getPath();
			pi.applicationInfo.publicSourceDir = file.getPath();
			ContentValues values = new ContentValues();
			values.put("package_name", pi.packageName);
			values.put("title", pi.applicationInfo.loadLabel(pm).toString());
			values.put("apk_path", file.getPath());
			values.put("version_name", pi.versionName);
			values.put("version_code", pi.versionCode);
			values.put("size", file.length());
			// Each call inserts a new row, so rescanning a folder records its files again.
			context.getContentResolver().insert(DownloadedPkgInfo.CONTENT_URI, values);
		}
	}
}
