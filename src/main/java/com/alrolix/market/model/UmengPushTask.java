/*
 * Holds a pushed message's title and description, and wraps its intent in a PendingIntent that
 * starts an activity.
 */
package com.alrolix.market.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** A pushed message: a title, a description and the screen it opens. */
public class UmengPushTask {
	private String mTitle;
	private String mDescription;
	private Intent mIntent;

	public UmengPushTask(String title, String description, Intent intent) {
		mTitle = title;
		mDescription = description;
		mIntent = intent;
	}

	public PendingIntent getNotificationPendingIntent(Context context) {
		// Request code 0 with FLAG_UPDATE_CURRENT makes filter-equal intents share one
		// PendingIntent, whose extras each call replaces. FLAG_IMMUTABLE stops other apps from
		// changing it.
		return PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
