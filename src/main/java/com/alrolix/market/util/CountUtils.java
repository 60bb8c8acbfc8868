package com.alrolix.market.util;

import java.util.HashMap;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Statistics events and sessions, handed to the analytics agent. */
public class CountUtils {

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void onEvent(Context context, String key) {
		onEvent(context, key, new HashMap<String, String>());
	}

	public static void onEvent(Context context, String key, HashMap<String, String> params) {
		MobclickAgent.onEvent(context, key, params);
	}

	/** The event with the screen's name and type added. */
	public static void onEvent(Context context, String key, HashMap<String, String> params, ICountInfo info) {
		params.put("activityName", info.getActivityName());
		params.put("activityType", info.getActivityType());
		onEvent(context, key, params);
	}
}
