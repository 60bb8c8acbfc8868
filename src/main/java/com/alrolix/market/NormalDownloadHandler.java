/*
 * Tells a screen's Handler when the downloads provider or the package-info provider changes. It
 * does this by registering one ContentObserver per Handler on both URIs, including their
 * descendants. The static map keeps each observer under its Handler so that unregister can find
 * and detach it, which is why register and unregister are paired per Handler.
 */
package com.alrolix.market;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.alrolix.downloads.Downloads;
import com.alrolix.market.provider.PackageInfos;

import java.util.HashMap;

/**
 * Tells a screen's Handler (message 106) when a download's bytes or a package's state change, so
 * that it redraws its rows.
 */
public class NormalDownloadHandler {
	public static final int MSG_DOWNLOAD_STATE_CHANGE = 106;
	/**
	 * Static and shared by every caller; a Handler is a key here only between its register and
	 * unregister calls.
	 */
	private static final HashMap<Handler, ContentObserver> sObservers = new HashMap<Handler, ContentObserver>();

	public static void registerContentDownloadObserver(Context context, final Handler handler) {
		// A second register for the same Handler is ignored, so it never gets two observers or
		// doubled messages.
		if (sObservers.containsKey(handler)) {
			return;
		}
		ContentObserver observer = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				// Dropping the pending message first means a burst of changes queued before the
				// handler runs leaves just one message 106.
				handler.removeMessages(MSG_DOWNLOAD_STATE_CHANGE);
				handler.sendEmptyMessage(MSG_DOWNLOAD_STATE_CHANGE);
			}
		};
		sObservers.put(handler, observer);
		context.getContentResolver().registerContentObserver(Downloads.CONTENT_URI, true, observer);
		context.getContentResolver().registerContentObserver(PackageInfos.CONTENT_URI, true, observer);
	}

	public static void unregisterContentDownloadObserver(Context context, Handler handler) {
		ContentObserver observer = sObservers.remove(handler);
		if (observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
		}
	}
}
