package com.alrolix.market;

import android.os.Environment;

public class MarketConstants {

	/** The installed package of this client. */
	public static final String PACKAGE_NAME_PNAME = "com.alrolix.game";

	/** Where downloads and caches live on the SD card. */
	public static final String DEFAULT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ggn";

	/** Cache file names for SyncCacheService. */
	public static final String CACHE_FILE_EDITOR = "cache_editor";
	public static final String CACHE_FILE_RECOMMAND_GAME = "cache_recommand_game";
	public static final String CACHE_FILE_LATEST = "cache_latest";
	public static final String CACHE_FILE_FAST = "cache_fast";
	public static final String CACHE_FILE_CAT_GAME = "cache_cat_game";
	public static final String CACHE_FILE_BANNER = "cache_banner";
	public static final String CACHE_FILE_NEWS = "cache_news";
	public static final String CACHE_FILE_SEARCH_TAG = "cache_search_tag";
	public static final String CACHE_GAME_BANNER = "cache_game_banner";
	public static final String CACHE_GAME_TOPIC = "cache_game_topic";
	public static final String CACHE_INNER_TOPIC = "cache_inner_topic";
	public static final String CACHE_TYACTIVITY_APPINFO = "cache_tyactivity_appinfo";

	/** Id of the essential-apps topic, as the topic list last gave it. */
	public static int ESSENTIAL_APPS_TOPIC_ID;
}
