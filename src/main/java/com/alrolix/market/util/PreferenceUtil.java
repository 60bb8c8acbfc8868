/*
 * Reads and writes app settings in the default shared preferences, and keeps a per-app-id
 * like/dislike rate limit in a separate file named "attitude". Each write uses commit(), so it
 * reaches disk before returning and blocks the calling thread meanwhile. Attitude keys are the app
 * id prefixed with "time_", "count_" or "forbidden_", so clearAttitudePref wipes every app's limit
 * at once.
 */
package com.alrolix.market.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's settings, in its default shared preferences. */
public class PreferenceUtil {
	private static final String ATTITUDE = "attitude";
	/**
	 * One minute in milliseconds: how long a forbidden period lasts.
	 */
	private static final long FORBIDDEN_DURATION = 60 * 1000;

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void removeShare(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}

	/** Settings an older client kept: the same default preferences. */
	public static String getStringFromOldSettingPrefs(Context context, String key, String defValue) {
		return getString(context, key, defValue);
	}

	public static void resetSearchSuggestionListViewPosition(Context context) {
		removeShare(context, "search_suggestion_position");
	}

	// Like/dislike rate limit per app id, kept in their own file.
	private static SharedPreferences attitude(Context context) {
		// Opened by name on each call; MODE_PRIVATE keeps the file to this app.
		return context.getSharedPreferences(ATTITUDE, Context.MODE_PRIVATE);
	}

	public static void clearAttitudePref(Context context) {
		attitude(context).edit().clear().commit();
	}

	public static long getTimeStampByAppId(Context context, int appId) {
		// 0 when nothing was stored for this id.
		return attitude(context).getLong("time_" + appId, 0);
	}

	public static void saveTimeStampByAppId(Context context, int appId, long time) {
		attitude(context).edit().putLong("time_" + appId, time).commit();
	}

	public static int getOperationCountByAppId(Context context, int appId) {
		return attitude(context).getInt("count_" + appId, 0);
	}

	public static void saveOperationCountByAppId(Context context, int appId, int count) {
		attitude(context).edit().putInt("count_" + appId, count).commit();
	}

	public static void saveForbiddenOperationStartTime(Context context, int appId, long time) {
		attitude(context).edit().putLong("forbidden_" + appId, time).commit();
	}

	public static boolean isInDurationForbiddenOperate(Context context, int appId) {
		// A missing start time reads as 0, so the difference from the current epoch time far
		// exceeds a minute and the answer is false; a start saved 30 000 ms ago gives 30 000 < 60
		// 000, true.
		return System.currentTimeMillis() - attitude(context).getLong("forbidden_" + appId, 0) < FORBIDDEN_DURATION;
	}
}
