package com.alrolix.market.util;

import java.io.File;

import android.content.Context;
import android.os.Handler;

import com.alrolix.market.iu.util.InstallUtil;
import com.alrolix.market.model.Asset;
import com.alrolix.market.provider.PackageInfos;

public class SQLUtil {

	/** "column=?" */
	public static String getSelection(String column) {
		return column + "=?";
	}

	/** "a=? AND b=? ..." */
	public static String getSelectionAnd(String[] columns) {
		StringBuilder sb = new StringBuilder();
		for (String column : columns) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append(getSelection(column));
		}
		return sb.toString();
	}

	/**
	 * When the asset's APK (same version, if the asset names one) is already downloaded, starts
	 * its install, asks the handler to redraw the button (106) and answers true.
	 */
	public static boolean apkFileAlreadExist(Context context, Handler handler, Asset asset) {
		PackageInfos info = PackageInfos.getPackageInfo(context.getContentResolver(), asset.pkgName);
		File apk = info == null ? null : info.getDownloadedApk(context.getContentResolver());
		if (apk == null || !apk.exists()
				|| (asset.versionCode > 0 && info.getLong("version_code") > 0 && info.getLong("version_code") != asset.versionCode)) {
			return false;
		}
		InstallUtil.realStartInsatll(context, asset.name, asset.pkgName, apk, false);
		if (handler != null) {
			handler.sendEmptyMessage(106);
		}
		return true;
	}
}
