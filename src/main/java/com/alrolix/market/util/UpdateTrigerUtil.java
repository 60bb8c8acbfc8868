package com.alrolix.market.util;

import android.content.Context;

public class UpdateTrigerUtil {

	/** Records when the app was last brought to the front. */
	public static void saveStartTime(Context context) {
		PreferenceUtil.putLong(context, "update_triger_start_time", System.currentTimeMillis());
	}
}
