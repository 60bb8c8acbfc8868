package com.alrolix.market.model;

/** A comment on an app. */
public class TYCommentItem {
	public String deviceName;
	public String commentcontent;
	public long time;
}
