package com.alrolix.market.iu.util;

import android.content.Context;
import android.content.Intent;

import com.alrolix.market.util.GlobalUtil;

public class Util {

	/** Starts an installed app by its launcher activity. */
	public static void openApp(Context context, String pkgName) {
		Intent intent = GlobalUtil.getAppLaunchIntent(context.getPackageManager(), pkgName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
