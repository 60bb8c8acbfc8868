package com.alrolix.imageloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;

/**
 * The shared queue that image requests run on. release() drops it (the main screen calls it when it
 * closes); the next request starts a new one.
 */
public class VolleyTool {
	private static VolleyTool sInstance;

	private final ExecutorService mRequestQueue = Executors.newFixedThreadPool(3);

	private VolleyTool() {
	}

	public static synchronized VolleyTool getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new VolleyTool();
		}
		return sInstance;
	}

	void add(Runnable request) {
		mRequestQueue.execute(request);
	}

	public void release() {
		synchronized (VolleyTool.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
		mRequestQueue.shutdownNow();
	}
}
