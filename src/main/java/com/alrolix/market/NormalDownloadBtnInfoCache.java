/*
 * Builds each package's BtnInfo from its PackageInfos state, its download row and the installed
 * version, and caches it by package name. A content observer on both the download and
 * package-state providers clears the whole cache on any change, so the next get rebuilds from
 * fresh data.
 */
package com.alrolix.market;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.database.Cursor;

import com.alrolix.downloads.Downloads;
import com.alrolix.game.R;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.PackageState;
import com.alrolix.market.provider.PackageInfos;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The download button of each package as rows show it: its action, label and progress, kept
 * until the package's download or state changes.
 */
public class NormalDownloadBtnInfoCache {
	/** action is what NormalDownBtnHandler.handleListItemBtnClick does on a tap. */
	public static class BtnInfo {
		public String action;
		public String text;
		public int progress;
	}

	private static final NormalDownloadBtnInfoCache sInstance = new NormalDownloadBtnInfoCache();
	private final ConcurrentHashMap<String, BtnInfo> mInfos = new ConcurrentHashMap<String, BtnInfo>();
	private Context mContext;

	public static NormalDownloadBtnInfoCache getInstance() {
		return sInstance;
	}

	public void remove(String pkg) {
		mInfos.remove(pkg);
	}

	public BtnInfo get(Context context, Asset asset) {
		// The observer is registered on the first call and whenever another application context
		// appears; the cache starts empty then.
		if (mContext != context.getApplicationContext()) {
			mContext = context.getApplicationContext();
			mInfos.clear();
			// forgets every button when a download or a package's state changes
			ContentObserver observer = new ContentObserver(null) {
				@Override
				public void onChange(boolean selfChange) {
					mInfos.clear();
				}
			};
			// true also covers descendant URIs, so a change to any single row clears the cache.
			mContext.getContentResolver().registerContentObserver(Downloads.CONTENT_URI, true, observer);
			mContext.getContentResolver().registerContentObserver(PackageInfos.CONTENT_URI, true, observer);
		}
		BtnInfo info = mInfos.get(asset.pkgName);
		if (info == null) {
			info = make(context, asset);
			mInfos.put(asset.pkgName, info);
		}
		return info;
	}

	private static BtnInfo make(Context context, Asset asset) {
		BtnInfo btn = new BtnInfo();
		PackageInfos row = PackageInfos.getPackageInfo(context.getContentResolver(), asset.pkgName);
		PackageState state = row == null ? PackageState.INITIAL : row.getState();
		btn.progress = 100;
		// These states take their progress from the download row; the others keep 100.
		if (state.isDownloading() || state.isDownloadingPaused() || state.isDownloadFailed()
				|| state.isWaitingIgnored()) {
			Cursor c = context.getContentResolver().query(row.getDownloadUri(),
					new String[] { "current_bytes", "total_bytes" }, null, null, null);
			btn.progress = 0;
			if (c != null) {
				if (c.moveToFirst() && c.getLong(1) > 0) {
					// Multiplying before dividing keeps precision: 3,000,000 of 12,000,000 bytes
					// gives 25. An unknown total of -1, or no row, leaves 0.
					btn.progress = (int) (100 * c.getLong(0) / c.getLong(1));
				}
				c.close();
			}
			if (state.isDownloading()) {
				btn.action = "pause";
				btn.text = btn.progress + "%";
			} else {
				btn.action = "resume";
				btn.text = state.isWaitingIgnored() ? context.getString(R.string.resume_wait) : "继续";
			}
		} else if (state.isWaiting()) {
			btn.action = "wait";
			btn.text = context.getString(R.string.download_status_waiting_limit);
		} else if (state.isInstalling()) {
			btn.action = "installing";
			btn.text = context.getString(R.string.installing);
		} else if (PackageInfos.isStatusCanInstall(state) && row.getDownloadedApk(context.getContentResolver()) != null
				&& row.getDownloadedApk(context.getContentResolver()).exists()) {
			btn.action = "install";
			btn.text = context.getString(state == PackageState.UPDATE_WAIT ? R.string.update : R.string.install);
		} else {
			PackageInfo pi = null;
			try {
				pi = context.getPackageManager().getPackageInfo(asset.pkgName, 0);
			} catch (Exception e) {
			}
			// A higher version code in the asset than the installed one offers update, an equal or
			// lower one offers open, and a package not installed offers download.
			if (pi != null && asset.versionCode > pi.versionCode) {
				btn.action = "update";
				btn.text = context.getString(R.string.update);
			} else if (pi != null) {
				btn.action = "open";
				btn.text = "打开";
			} else {
				btn.action = "download";
				btn.text = context.getString(R.string.install);
			}
		}
		return btn;
	}
}
