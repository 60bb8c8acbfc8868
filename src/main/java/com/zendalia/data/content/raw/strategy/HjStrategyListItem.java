/*
 * One strategy entry as read from the service's list answer.
 */
package com.zendalia.data.content.raw.strategy;

public class HjStrategyListItem {
	public String title;
	public String author;
	public String keywords;
	public long ctime;
	public int vcount;
}
