package com.zendalia.data.common;

/**
 * The game-resource service's URLs. Their base is the setting "zendalia.url" (a system property),
 * which points at the local server unless set otherwise.
 */
public class UrlConstants {
	public static final String BASE_URL = System.getProperty("zendalia.url", "http://127.0.0.1:18765/hj/");
	/** The status of one game's resources; %s is the game id. */
	public static final String RES_STATUS_URL = BASE_URL + "res/status?gameId=%s";
	/** A game's strategies; %s is the package name, %d how many. */
	public static final String STRATEGY_LIST_URL = BASE_URL + "strategy/list?packageName=%s&count=%d";
}
