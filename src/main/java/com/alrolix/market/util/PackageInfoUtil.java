package com.alrolix.market.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alrolix.market.provider.PackageInfos;

public class PackageInfoUtil {

	private static final String PREF_LAST_STARTED_VERSION = "last_started_version_code";

	public static int getSelfVersionCode(Context context) {
		PackageInfo pi = getPackageInfo(context, context.getPackageName());
		return pi == null ? 0 : pi.versionCode;
	}

	public static String getSelfVersionName(Context context) {
		PackageInfo pi = getPackageInfo(context, context.getPackageName());
		return pi == null ? "" : pi.versionName;
	}

	public static boolean isInstalled(Context context, String pkgName) {
		return getPackageInfo(context, pkgName) != null;
	}

	/** True once per installed version: the first start after an install or upgrade. */
	public static boolean isSelfFirstStart(Context context) {
		return PreferenceUtil.getInt(context, PREF_LAST_STARTED_VERSION, 0) != getSelfVersionCode(context);
	}

	/** Records that this version has started, and says whether it had not before. */
	public static boolean checkIsSelfFirstStart(Context context) {
		boolean first = isSelfFirstStart(context);
		if (first) {
			PreferenceUtil.putInt(context, PREF_LAST_STARTED_VERSION, getSelfVersionCode(context));
		}
		return first;
	}

	/** Installed packages with their version codes, for the update check. */
	public static ArrayList<Pair<String, Integer>> getCheckUpdatePackages(Context context, boolean skipSystem,
			boolean skipSelf) {
		ArrayList<Pair<String, Integer>> result = new ArrayList<Pair<String, Integer>>();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo pi : packages) {
			if (skipSelf && pi.packageName.equals(context.getPackageName())) {
				continue;
			}
			if (skipSystem && pi.applicationInfo != null
					&& (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					&& (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
				continue;
			}
			result.add(new Pair<String, Integer>(pi.packageName, pi.versionCode));
		}
		return result;
	}

	/**
	 * Where an installed app lives: [0] 1 on external storage, 0 internal; [1] the install
	 * location its manifest asks for (0 auto, 1 internal only, 2 prefer external).
	 */
	public static int[] getAppStoredInfo(Context context, String pkgName, int appFlags, boolean ignored) {
		int[] info = new int[2];
		info[0] = (appFlags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 ? 1 : 0;
		PackageInfo pi = getPackageInfo(context, pkgName);
		info[1] = pi == null ? PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY : pi.installLocation;
		return info;
	}

	/** Whether the package's APK is downloaded and waits to be installed. */
	public static boolean checkPackageInfos(Context context, String pkgName) {
		PackageInfos info = PackageInfos.getPackageInfo(context.getContentResolver(), pkgName);
		if (info == null || !PackageInfos.isStatusCanInstall(info.getState())) {
			return false;
		}
		File apk = info.getDownloadedApk(context.getContentResolver());
		return apk != null && apk.exists();
	}

	private static PackageInfo getPackageInfo(Context context, String pkgName) {
		try {
			return context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}
}
