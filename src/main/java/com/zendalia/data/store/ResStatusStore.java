/*
 * Keeps each game's counts and a timestamp in one private preferences file, under keys made of the
 * game id plus a suffix.
 */
package com.zendalia.data.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendalia.data.content.raw.utility.HjGameResStatus;

/**
 * The last status the service gave for each game, and when it was given.
 */
public class ResStatusStore {
	private static ResStatusStore sInstance;
	private SharedPreferences mPrefs;

	private ResStatusStore(Context context) {
		mPrefs = context.getSharedPreferences("hj_res_status", Context.MODE_PRIVATE);
	}

	public static synchronized ResStatusStore getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ResStatusStore(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * A record exists once save has run for the id; only the time key is checked.
	 */
	public boolean hasRecord(String gameId) {
		return mPrefs.contains(gameId + ".time");
	}

	public long getLastTime(String gameId) {
		return mPrefs.getLong(gameId + ".time", 0);
	}

	public HjGameResStatus getStatus(String gameId) {
		HjGameResStatus status = new HjGameResStatus();
		// Absent keys read as 0, so an unknown id gives all-zero counts.
		status.strategy_cnt = mPrefs.getInt(gameId + ".strategy", 0);
		status.video_cnt = mPrefs.getInt(gameId + ".video", 0);
		status.news_cnt = mPrefs.getInt(gameId + ".news", 0);
		return status;
	}

	public void save(String gameId, HjGameResStatus status, long time) {
		// All four keys go into one edit, and commit writes them before returning, so the time and
		// the counts stay in step.
		mPrefs.edit().putLong(gameId + ".time", time).putInt(gameId + ".strategy", status.strategy_cnt)
				.putInt(gameId + ".video", status.video_cnt).putInt(gameId + ".news", status.news_cnt).commit();
	}
}
