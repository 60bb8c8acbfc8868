package com.alrolix.market.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.alrolix.downloads.DownloadManager;
import com.alrolix.market.model.PackageState;
import com.alrolix.market.provider.PackageInfos;

import com.alrolix.market.service.ClearUpdateTipService;
import com.alrolix.market.service.UpdatePackagesServices;

/** Update notices and Wi-Fi idle ("WLAN leisure") downloads of updates. */
public class UpdateUtil {

	/** The settings switch for idle downloads over Wi-Fi, off until the user turns it on. */
	public static boolean isWlanLeisureSwitchOpen(Context context) {
		return PreferenceUtil.getBoolean(context, "checkbox_wlan_leisure", false);
	}

	/** Shows the count of available updates in the notification bar, or takes it away. */
	public static void updateIgnoredSuperscript(Context context, boolean show) {
		if (show) {
			Intent intent = new Intent(context, UpdatePackagesServices.class);
			intent.putExtra("update_notification_show", true);
			context.startService(intent);
		} else {
			context.startService(new Intent(context, ClearUpdateTipService.class));
		}
	}

	/** Whether the app waits (or ran) as a Wi-Fi idle download; the detail page then shows it as not started. */
	public static boolean isWlanLeisureApp(Context context, String pkgName) {
		PackageInfos info = PackageInfos.getPackageInfo(context.getContentResolver(), pkgName);
		return info != null && info.getLong("leisure") == 1;
	}

	/** Takes an app off the idle download list, so that the user's own download is the only one. */
	public static void deleteOneWlanLeisureObject(ContentResolver cr, String pkgName) {
		ContentValues values = new ContentValues();
		values.put("leisure", 0);
		cr.update(PackageInfos.CONTENT_URI, values, "package_name = ? AND leisure = 1", new String[] { pkgName });
	}

	/** Pauses the idle downloads while the user is in the app. */
	public static void stopAllWlanLeisureAppDownload(Context context) {
		Cursor c = context.getContentResolver().query(PackageInfos.CONTENT_URI, new String[] { "package_name" },
				"leisure = 1", null, null);
		if (c == null) {
			return;
		}
		DownloadManager dm = DownloadManager.getInstance(context);
		while (c.moveToNext()) {
			PackageState state = PackageInfos.getPackageState(context, c.getString(0));
			if (state != null && (state.isDownloading() || state.isWaiting())) {
				dm.pause(c.getString(0), false);
			}
		}
		c.close();
	}
}
