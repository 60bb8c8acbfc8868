/*
 * Each call first looks in BitmapCache. On a miss it shows a default image and runs the work on
 * VolleyTool's pool: fetch reads a URL and loadIcon draws an installed app's icon, and both store
 * what they get in the cache. View results come back through a main-thread handler and are applied
 * only if the view still waits for that key in mWaiting, so a reused view never shows a stale
 * image. Handler requests receive an ImageResponse instead.
 */
package com.alrolix.imageloader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alrolix.game.R;
import com.alrolix.market.util.NetworkUtil;
import com.alrolix.market.util.PreferenceUtil;

/**
 * Loads images over HTTP into image views or to a handler, through the memory cache of BitmapCache.
 */
public class ImageDownloader {
	/** The image kind of a user's portrait; other kinds show the plain default image. */
	private static final int KIND_PORTRAIT = 4;

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** The key each view waits for, so that a recycled row shows only its latest image. */
	private final Map<ImageView, String> mWaiting = new WeakHashMap<ImageView, String>();

	public static class ImageResponse {
		public Bitmap bitmap;
		public int id;
	}

	public ImageDownloader(Context context) {
		mContext = context.getApplicationContext();
		// Loads BitmapCache.sDefaultPortrait, which screens read directly.
		BitmapCache.getInstance(mContext);
	}

	/** False in save-data mode ("checkbox_display_icons") while not on Wi-Fi. */
	public boolean isAllowImage() {
		// With the preference off, which is the default, images always load; with it on, they load
		// only while Wi-Fi is available.
		return !PreferenceUtil.getBoolean(mContext, "checkbox_display_icons", false)
				|| NetworkUtil.isWifiNetworkAvailable(mContext);
	}

	public void download(ImageView imageView, String url) {
		download(url, imageView, 0, false);
	}

	public void download(String url, ImageView imageView, int kind) {
		// The portrait kind gets the user icon as its placeholder, every other kind the category
		// default.
		download(url, imageView, kind == KIND_PORTRAIT ? R.drawable.user_button_icon : R.drawable.category_def, true);
	}

	private void download(final String url, final ImageView imageView, int defaultImage,
			boolean showDefault) {
		Bitmap bitmap = BitmapCache.getInstance(mContext).getBitmap(url);
		if (bitmap != null) {
			// A cache hit also clears the wait entry, so an older fetch for this view cannot
			// replace the image when it lands.
			mWaiting.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (showDefault) {
			imageView.setImageResource(defaultImage);
		}
		// With no URL, or images turned off, the view keeps its default and the result of any
		// earlier fetch for it is ignored.
		if (TextUtils.isEmpty(url) || !isAllowImage()) {
			mWaiting.remove(imageView);
			return;
		}
		mWaiting.put(imageView, url);
		VolleyTool.getInstance(mContext).add(new Runnable() {
			@Override
			public void run() {
				final Bitmap fetched = fetch(url);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Example: a list row asked for A, then was reused for B. When A arrives
						// mWaiting holds B, so A is not shown, though fetch already cached it.
						if (fetched != null && url.equals(mWaiting.get(imageView))) {
							mWaiting.remove(imageView);
							imageView.setImageBitmap(fetched);
						}
					}
				});
			}
		});
	}

	/** Sends what to handler with an ImageResponse whose bitmap is null when the load failed. */
	public void download(final String url, final Handler handler, final int what, final int id) {
		VolleyTool.getInstance(mContext).add(new Runnable() {
			@Override
			public void run() {
				ImageResponse response = new ImageResponse();
				response.id = id;
				response.bitmap = fetch(url);
				handler.obtainMessage(what, response).sendToTarget();
			}
		});
	}

	/** Shows the icon of the installed package pkgName, kept in the cache under that name. */
	public void load(final String pkgName, final ImageView imageView) {
		Bitmap bitmap = BitmapCache.getInstance(mContext).getBitmap(pkgName);
		if (bitmap != null) {
			mWaiting.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.category_def);
		mWaiting.put(imageView, pkgName);
		VolleyTool.getInstance(mContext).add(new Runnable() {
			@Override
			public void run() {
				final Bitmap icon = loadIcon(pkgName);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (icon != null && pkgName.equals(mWaiting.get(imageView))) {
							mWaiting.remove(imageView);
							imageView.setImageBitmap(icon);
						}
					}
				});
			}
		});
	}

	private Bitmap loadIcon(String pkgName) {
		try {
			Drawable drawable = mContext.getPackageManager().getApplicationIcon(pkgName);
			Bitmap bitmap;
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			} else {
				// A drawable without an intrinsic size reports -1, so each side is kept at least 1
				// pixel for createBitmap.
				bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
						Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
			}
			// Icons share the cache with downloaded images, keyed by package name instead of URL.
			BitmapCache.getInstance(mContext).putBitmap(pkgName, bitmap);
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	private Bitmap fetch(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		BitmapCache cache = BitmapCache.getInstance(mContext);
		// Checked again on the pool thread, since another request may have filled the cache after
		// the caller's check.
		Bitmap bitmap = cache.getBitmap(url);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream gives null for data it cannot decode; such a result is not cached, so a
			// later call retries.
			if (bitmap != null) {
				cache.putBitmap(url, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
