package com.umeng.message;

import android.content.Context;

/** Stand-in for the umeng push agent: the push service is not rebuilt, nothing is registered. */
public class PushAgent {

	private static PushAgent sInstance;

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	public void onAppStart() {
	}
}
