/*
 * Collects one local list on whatever thread runs it and posts it to the handler as msg.obj under
 * the caller's what. A what of 104 reads the downloads table and then the downloaded-package table
 * into Asset objects, one per package. Any other what lists installed packages that are neither
 * system apps nor this app. The receiver must cast obj by the same what it passed in.
 */
package com.alrolix.market.activity.manage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.text.format.Formatter;

import com.alrolix.downloads.Downloads;
import com.alrolix.market.model.Asset;
import com.alrolix.market.provider.DownloadedPkgInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads a management screen's local list off the main thread and sends it to the handler under
 * the given what: for 104 the downloads and downloaded APKs (ArrayList of Asset with downState),
 * else the installed apps that are not the system's (ArrayList of InstalledAppInfo).
 */
public class ManageRunnable implements Runnable {
	/**
	 * The only what that selects the download query; every other value selects the installed list.
	 */
	private static final int MSG_DOWNLOADING = 104;

	private Handler mHandler;
	private int mWhat;
	private Context mContext;

	public ManageRunnable(Handler handler, int what, Context context) {
		mHandler = handler;
		mWhat = what;
		mContext = context;
	}

	@Override
	public void run() {
		// obtainMessage(what, obj) puts the list in msg.obj.
		mHandler.sendMessage(mHandler.obtainMessage(mWhat, mWhat == MSG_DOWNLOADING ? queryDownloads() : queryInstalled()));
	}

	private ArrayList<Asset> queryDownloads() {
		ArrayList<Asset> assets = new ArrayList<Asset>();
		ArrayList<String> seen = new ArrayList<String>();
		// Newest rows come first (_id DESC), so the row kept for a package is its latest download.
		Cursor c = mContext.getContentResolver().query(Downloads.CONTENT_URI, null, null, null, "_id DESC");
		while (c != null && c.moveToNext()) {
			Asset asset = new Asset();
			asset.pkgName = c.getString(c.getColumnIndexOrThrow(Downloads.PACKAGE_NAME));
			asset.name = c.getString(c.getColumnIndexOrThrow(Downloads.TITLE));
			asset.downState = c.getInt(c.getColumnIndexOrThrow(Downloads.STATUS));
			asset.size = c.getInt(c.getColumnIndexOrThrow(Downloads.TOTAL_BYTES));
			asset.apkFilePath = c.getString(c.getColumnIndexOrThrow(Downloads.DATA));
			// Only the first row seen for a package is kept; the list contains check is linear,
			// which is fine at the size of these lists.
			if (!seen.contains(asset.pkgName)) {
				seen.add(asset.pkgName);
				assets.add(asset);
			}
		}
		if (c != null) {
			c.close();
		}
		// Read after the downloads, so a package already listed from a download row is not added
		// again.
		c = mContext.getContentResolver().query(DownloadedPkgInfo.CONTENT_URI, null, null, null, null);
		while (c != null && c.moveToNext()) {
			Asset asset = new Asset();
			asset.pkgName = c.getString(c.getColumnIndexOrThrow("package_name"));
			asset.name = c.getString(c.getColumnIndexOrThrow("title"));
			asset.version = c.getString(c.getColumnIndexOrThrow("version_name"));
			asset.size = c.getInt(c.getColumnIndexOrThrow("size"));
			asset.apkFilePath = c.getString(c.getColumnIndexOrThrow("apk_path"));
			// These rows carry no status column, so each is marked as a finished download.
			asset.downState = Downloads.STATUS_SUCCESS;
			if (!seen.contains(asset.pkgName)) {
				seen.add(asset.pkgName);
				assets.add(asset);
			}
		}
		if (c != null) {
			c.close();
		}
		return assets;
	}

	private ArrayList<InstalledAppInfo> queryInstalled() {
		ArrayList<InstalledAppInfo> list = new ArrayList<InstalledAppInfo>();
		PackageManager pm = mContext.getPackageManager();
		for (PackageInfo p : pm.getInstalledPackages(0)) {
			// Skips entries without applicationInfo, system apps and this app's own package.
			if (p.applicationInfo == null || (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					|| p.packageName.equals(mContext.getPackageName())) {
				continue;
			}
			InstalledAppInfo info = new InstalledAppInfo();
			info.pkgName = p.packageName;
			info.name = String.valueOf(p.applicationInfo.loadLabel(pm));
			info.version = p.versionName;
			info.sizeStr = Formatter.formatFileSize(mContext,
					p.applicationInfo.sourceDir == null ? 0 : new File(p.applicationInfo.sourceDir).length());
			list.add(info);
		}
		return list;
	}
}
