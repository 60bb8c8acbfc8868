package com.alrolix.market.util;

import android.content.Context;
import android.content.Intent;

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
}
