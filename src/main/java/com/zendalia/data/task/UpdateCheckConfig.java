package com.zendalia.data.task;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How often a game's resources are checked again: the share of runs that check (rate) and the
 * time after the last check before a new one (interval, in milliseconds). Both are settings.
 */
public class UpdateCheckConfig {
	private static UpdateCheckConfig sInstance;
	private SharedPreferences mPrefs;

	private UpdateCheckConfig(Context context) {
		mPrefs = context.getSharedPreferences("hj_update_check", Context.MODE_PRIVATE);
	}

	public static synchronized UpdateCheckConfig getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UpdateCheckConfig(context.getApplicationContext());
		}
		return sInstance;
	}

	public float getCheckRate() {
		return mPrefs.getFloat("rate", 1f);
	}

	public long getCheckInterval() {
		return mPrefs.getLong("interval", 24 * 60 * 60 * 1000L);
	}
}
