package com.alrolix.market.iu.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.alrolix.downloads.DownloadManager;
import com.alrolix.market.MarketApplication;
import com.alrolix.market.install.InstallAppProgress;
import com.alrolix.market.model.Asset;
import com.alrolix.market.provider.PackageInfos;
import com.alrolix.market.util.ApkInspector;

import java.io.File;

/** Starts installs: a downloaded APK goes to the installer, anything else is downloaded first. */
public class InstallUtil {

	public static void addDownloadAndInstallRequest(Context context, Asset asset) {
		PackageInfos info = PackageInfos.getPackageInfo(context.getContentResolver(), asset.pkgName);
		File apk = info == null ? null : info.getDownloadedApk(context.getContentResolver());
		if (info != null && PackageInfos.isStatusCanInstall(info.getState()) && apk.exists()) {
			realStartInsatll(context, asset.name, asset.pkgName, apk, false);
		} else {
			// an update with a patch downloads the patch, merged into the new APK when it arrives
			Cursor c = IncrementUpdateUtils.queryIUInfo(context, asset.pkgName);
			if (c != null) {
				Asset patch = new Asset();
				patch.pkgName = asset.pkgName;
				patch.name = asset.name;
				patch.versionCode = asset.versionCode;
				patch.apkUrl = c.getString(0);
				patch.size = c.getInt(1);
				c.close();
				asset = patch;
			}
			DownloadManager.getInstance(context).scheduleDownload(asset);
		}
	}

	/**
	 * Hands an APK to the installer: silently (InstallAppProgress) when the market may install
	 * packages, else to the system's installer. Unless force, an installed package signed by
	 * another key is first uninstalled; its removal starts this install again.
	 */
	public static void realStartInsatll(Context context, String name, String pkg, File apk, boolean force) {
		if (!force && isSignatureConflict(context, pkg, apk)) {
			Asset asset = new Asset();
			asset.name = name;
			asset.pkgName = pkg;
			asset.apkFilePath = apk.getPath();
			((MarketApplication) context.getApplicationContext()).addSignatureUninstallApp(asset);
			Intent delete = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg));
			delete.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(delete);
			return;
		}
		Intent intent;
		if (context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES")
				== PackageManager.PERMISSION_GRANTED) {
			intent = new Intent(context, InstallAppProgress.class);
			intent.putExtra("package_name", pkg);
			intent.putExtra(InstallAppProgress.EXTRA_INSTALL_APK_FILE, apk);
			intent.putExtra("asset_title", name);
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static boolean isSignatureConflict(Context context, String pkg, File apk) {
		String installed;
		try {
			installed = ApkInspector.getCertHash(context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		String downloaded = ApkInspector.getCertHash(apk.getPath());
		return installed != null && downloaded != null && !installed.equals(downloaded);
	}
}
