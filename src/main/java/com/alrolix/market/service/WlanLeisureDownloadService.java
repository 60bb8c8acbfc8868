/*
 * On start, schedules background downloads for updates that are neither ignored nor hidden and not
 * yet under way. It then watches package_infos and stops once none of its rows flagged leisure = 1
 * is waiting or downloading. The observer reruns checkFinished on each change. The first run
 * happens directly, so a service with nothing running stops at once.
 */
package com.alrolix.market.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;

import com.alrolix.downloads.DownloadManager;
import com.alrolix.market.AsyncTaskNotifier;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.PackageState;
import com.alrolix.market.provider.IgnoredPkgsInfo;
import com.alrolix.market.provider.PackageInfos;
import com.alrolix.market.util.NetworkUtil;
import com.alrolix.market.util.PreferenceUtil;
import com.alrolix.market.util.UpdateUtil;

import java.util.ArrayList;

/**
 * Wi-Fi idle downloads: while the switch is on and Wi-Fi is up, the updates that are not ignored
 * download in the background; when all are done one notification tells which.
 */
public class WlanLeisureDownloadService extends Service {
	private ContentObserver mObserver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!UpdateUtil.isWlanLeisureSwitchOpen(this) || !NetworkUtil.isWifiNetworkAvailable(this)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		Cursor c = getContentResolver().query(IgnoredPkgsInfo.IgnoredPkgsInfoColumns.CONTENT_URI,
				new String[] { "pkgname", "name", "apk_url", "version_code", "app_id" },
				"flg = 0 AND xpk = 0", null, null);
		if (c != null) {
			while (c.moveToNext()) {
				// Only packages with no row, or in state INITIAL, are scheduled, so ones already
				// waiting, downloading or done are not queued again.
				if (PackageInfos.getPackageState(this, c.getString(0)) == null
						|| PackageInfos.getPackageState(this, c.getString(0)) == PackageState.INITIAL) {
					Asset asset = new Asset();
					asset.pkgName = c.getString(0);
					asset.name = c.getString(1);
					asset.apkUrl = c.getString(2);
					asset.versionCode = c.getInt(3);
					asset.id = c.getInt(4);
					DownloadManager.getInstance(this).scheduleDownload(asset, true);
				}
			}
			c.close();
		}
		// onStartCommand can run again on the same instance; the null check keeps a single
		// observer, which onDestroy removes.
		if (mObserver == null) {
			mObserver = new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange) {
					checkFinished();
				}
			};
			// Descendants are included, so updates made by row URI, as PackageInfos.save does,
			// reach the observer.
			getContentResolver().registerContentObserver(PackageInfos.CONTENT_URI, true, mObserver);
		}
		checkFinished();
		return START_NOT_STICKY;
	}

	/** When no idle download is left running, tells which ones are done. */
	private void checkFinished() {
		Cursor c = getContentResolver().query(PackageInfos.CONTENT_URI,
				new String[] { "package_name", "title", "state" }, "leisure = 1", null, null);
		if (c == null) {
			return;
		}
		ArrayList<Asset> done = new ArrayList<Asset>();
		boolean running = false;
		// Any waiting or downloading row keeps the service running. Finished rows in an
		// install-wait state are gathered for the notification, and rows in other states are
		// ignored.
		while (c.moveToNext()) {
			PackageState state = PackageState.valueOf(c.getString(2));
			if (state.isWaiting() || state.isDownloading()) {
				running = true;
			} else if (PackageInfos.isStatusCanInstall(state)) {
				Asset asset = new Asset();
				asset.pkgName = c.getString(0);
				asset.name = c.getString(1);
				done.add(asset);
			}
		}
		c.close();
		if (!running) {
			// The preference flag lets this notification appear once; after the flag is true,
			// later rounds only stop the service.
			if (!done.isEmpty() && !PreferenceUtil.getBoolean(this, "wlan_leisure_notification", false)) {
				PreferenceUtil.putBoolean(this, "wlan_leisure_notification", true);
				AsyncTaskNotifier.getInstance(this).showWlanLeisureDownloadsSucessfulNotification(this, done);
			}
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		if (mObserver != null) {
			getContentResolver().unregisterContentObserver(mObserver);
		}
		super.onDestroy();
	}
}
