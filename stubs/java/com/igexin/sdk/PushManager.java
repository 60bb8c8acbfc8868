package com.igexin.sdk;

import android.content.Context;

/** Stand-in for the getui push manager: the push service is not rebuilt, nothing is registered. */
public class PushManager {

	private static PushManager sInstance;

	public static synchronized PushManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushManager();
		}
		return sInstance;
	}

	public void initialize(Context context) {
	}
}
