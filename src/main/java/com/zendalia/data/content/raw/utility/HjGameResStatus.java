/*
 * A game's strategy, video and news counts, as totals or differences.
 */
package com.zendalia.data.content.raw.utility;

public class HjGameResStatus {
	public int strategy_cnt;
	public int video_cnt;
	public int news_cnt;
}
