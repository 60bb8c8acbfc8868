package com.umeng.analytics;

import java.util.HashMap;

import android.content.Context;

/** Stand-in for the umeng analytics agent: the service is not rebuilt, nothing is recorded. */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
	}
}
