package com.alrolix.market.util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.alrolix.downloads.DownloadManager;
import com.alrolix.downloads.Downloads;
import com.alrolix.game.R;
import com.alrolix.market.activity.ActivityFankui;
import com.alrolix.market.activity.ActivityGetGPU;
import com.alrolix.market.activity.ActivityMainV2;
import com.alrolix.market.activity.feature.ActivityAppDetail;
import com.alrolix.market.iu.util.InstallUtil;
import com.alrolix.market.model.Asset;
import com.alrolix.market.model.LogStateBean;
import com.alrolix.market.provider.PackageInfos;
import com.alrolix.market.service.BfdCheckInstallService;
import com.alrolix.market.service.CheckUpgradeService;
import com.alrolix.market.service.IncrementUpdateService;

/** App-wide helpers: toasts, ids, launching screens and services. */
public class GlobalUtil {

	/** Apps at least this big get a data-use notice when downloaded off Wi-Fi. */
	private static final int LARGE_APP_SIZE = 20 * 1024 * 1024;

	private static boolean sStartFromActivity;
	private static boolean sExitFromMainActivity;
	private static ProgressDialog sDialog;

	/** Marks that the process was brought up by a screen, not by a service or receiver. */
	public static void setStartFromActivity() {
		sStartFromActivity = true;
		sExitFromMainActivity = false;
	}

	/** Marks that the user left through the main screen. */
	public static void setExitFromMainActivity() {
		sExitFromMainActivity = true;
		sStartFromActivity = false;
	}

	public static void shortToast(Context context, int resId) {
		shortToast(context, context.getString(resId));
	}

	public static void shortToast(Context context, String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}

	public static void longToast(Context context, int resId) {
		longToast(context, context.getString(resId));
	}

	public static void longToast(Context context, String text) {
		toast(context, text, Toast.LENGTH_LONG);
	}

	/** Shows on the main thread, whatever thread asks. */
	private static void toast(final Context context, final String text, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	/** A UUID made on first use and kept for this install. */
	public static synchronized String getUUIDString(Context context) {
		String uuid = PreferenceUtil.getString(context, "uuid", "");
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			PreferenceUtil.putString(context, "uuid", uuid);
		}
		return uuid;
	}

	public static String getChannel(Context context) {
		return context.getString(R.string.channel_name);
	}

	/** The GPU type ActivityGetGPU stored (pref ActivityGetGPU.GPU_TYPE), 0 when unknown. */
	public static int getGpuType(Context context) {
		return PreferenceUtil.getInt(context, "gpu_type", ActivityGetGPU.GT_EMPTY);
	}

	public static void setScreenOrientation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/** Counts a start that came from a push message. */
	public static void recordPushClick(Context context, String fromPage, int pushId, String type) {
		if (pushId <= 0) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("from_page", fromPage);
		map.put("push_id", String.valueOf(pushId));
		CountUtils.onEvent(context, type, map);
	}

	/** Shows what the server said about a logged download, if it said anything. */
	public static void handleLogState(Context context, LogStateBean bean) {
		if (bean != null && !TextUtils.isEmpty(bean.message)) {
			shortToast(context, bean.message);
		}
	}

	public static void showDialog(String message, Context context) {
		dismissDialog();
		sDialog = ProgressDialog.show(context, null, message, true, true);
	}

	public static void dismissDialog() {
		if (sDialog != null) {
			if (sDialog.isShowing()) {
				sDialog.dismiss();
			}
			sDialog = null;
		}
	}

	/** The last searches, oldest first, or null when there are none. */
	public static String[] getSearchHistoryWords(Context context) {
		String words = PreferenceUtil.getString(context, "search_history", "");
		return TextUtils.isEmpty(words) ? null : words.split("~");
	}

	public static Intent getAppLaunchIntent(PackageManager pm, String pkgName) {
		return pm.getLaunchIntentForPackage(pkgName);
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The system's page for an installed app (storage, move to SD, uninstall). */
	public static void showInstalledAppDetails(Context context, String pkgName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", pkgName, null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void startAppManagerActivity(Context context, String pkgName) {
		showInstalledAppDetails(context, pkgName);
	}

	public static void noticeForDownloadLargeApp(Context context, Asset asset) {
		if (asset != null && asset.size >= LARGE_APP_SIZE && !NetworkUtil.isWifiNetworkAvailable(context)) {
			shortToast(context, R.string.download_warning_toast);
		}
	}

	/** Nothing in this build decompresses in the background, so there is nothing to cancel. */
	public static void cancelDecompressTask(Context context) {
	}

	/** Downloads that still run or wait to run. */
	public static int getDownloadingListCount(Context context) {
		Cursor c = context.getContentResolver().query(Downloads.CONTENT_URI, new String[] { Downloads.STATUS },
				Downloads.STATUS + " IN (" + Downloads.STATUS_PENDING + "," + Downloads.STATUS_RUNNING + ")", null, null);
		if (c == null) {
			return 0;
		}
		int count = c.getCount();
		c.close();
		return count;
	}

	/** Downloads run in the app's process, under the download manager: this brings it up. */
	public static void startDownloadService(Context context) {
		DownloadManager.getInstance(context);
	}

	/** Hands the package's downloaded APK to the installer. */
	public static void startInstall(Context context, String pkgName) {
		PackageInfos info = PackageInfos.getPackageInfo(context.getContentResolver(), pkgName);
		File apk = info == null ? null : info.getDownloadedApk(context.getContentResolver());
		if (apk != null && apk.exists()) {
			InstallUtil.realStartInsatll(context, info.getString("title"), pkgName, apk, false);
		}
	}

	/** Reporting an app goes through the feedback screen. */
	public static void startReportActivity(Context context, Asset asset) {
		Intent intent = new Intent(context, ActivityFankui.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * At the splash: the session, self-upgrade and splash-image check (told whether this version
	 * runs for the first time), the installed-app list for BFD, and the GPU check while the type
	 * is unknown.
	 */
	public static void initAppServiceAndData(Context context) {
		Intent upgrade = new Intent(context, CheckUpgradeService.class);
		upgrade.putExtra(CheckUpgradeService.EXTRA_FIRST_LAUNCH_AFTER_INSTALL, PackageInfoUtil.isSelfFirstStart(context));
		context.startService(upgrade);
		context.startService(new Intent(context, BfdCheckInstallService.class));
		if (getGpuType(context) == ActivityGetGPU.GT_EMPTY) {
			context.startActivity(new Intent(context, ActivityGetGPU.class));
		}
	}

	/** On exit: the background checks stop. */
	public static void stopServices(Context context) {
		context.stopService(new Intent(context, CheckUpgradeService.class));
		context.stopService(new Intent(context, BfdCheckInstallService.class));
		context.stopService(new Intent(context, IncrementUpdateService.class));
	}

	public static void startDetailActivity(Context context, Asset asset, String fromPage, String parentType) {
		ActivityAppDetail.launch(context, asset, fromPage, parentType);
	}

	public static void startAnzhiDetailActivity(Context context, Asset asset, int searchType, String fromPage,
			String parentType) {
		ActivityAppDetail.launchAnzhiDetail(context, asset, searchType, fromPage, parentType);
	}

	/** A screen opened from outside (a push or a link) goes back to the main screen, not out of the app. */
	public static void backToMain(Activity activity, String fromPage, int pushId, String type) {
		if (activity.isTaskRoot()) {
			activity.startActivity(new Intent(activity, ActivityMainV2.class));
		}
	}
}
