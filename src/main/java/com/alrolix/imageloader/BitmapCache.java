package com.alrolix.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.alrolix.game.R;

/**
 * Memory cache of the images that ImageDownloader fetched, keyed by URL (or by package name for
 * installed apps' icons).
 */
public class BitmapCache {
	/** The portrait shown for a user without a photo. */
	public static Bitmap sDefaultPortrait;

	private static BitmapCache sInstance;

	private final LruCache<String, Bitmap> mCache;

	private BitmapCache(Context context) {
		mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		sDefaultPortrait = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.user_button_icon);
	}

	public static synchronized BitmapCache getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BitmapCache(context.getApplicationContext());
		}
		return sInstance;
	}

	public Bitmap getBitmap(String key) {
		return key == null ? null : mCache.get(key);
	}

	void putBitmap(String key, Bitmap bitmap) {
		mCache.put(key, bitmap);
	}

	public void purgeNow() {
		mCache.evictAll();
	}
}
