/*
 * Holds a list of inbox messages with a last-update string, a total and a success flag that starts
 * true. Both getSubNewsList and addSubNews create the list on first use, so getSubNewsList never
 * returns null and returns the same live list that addSubNews appends to.
 */
package com.alrolix.market.model.account;

import java.util.ArrayList;

public class MessageContent {
	public String lastupdate;
	public int	total;
	public boolean sucessful = true;
	
	private ArrayList<SubInboxMessageContent> InboxMessageList = null;
	
	public ArrayList<SubInboxMessageContent> getSubNewsList() {
		if (InboxMessageList == null) {
			InboxMessageList = new ArrayList<SubInboxMessageContent>();
		}
		return InboxMessageList;
	}

	public void addSubNews(SubInboxMessageContent news) {
		if (InboxMessageList == null) {
			InboxMessageList = new ArrayList<SubInboxMessageContent>();
		}
		InboxMessageList.add(news);
	}

	/**
	 * 创建一条二级消息
	 */
	public SubInboxMessageContent createSubNews() {
		// The new message is not added to the list; pass it to addSubNews for that.
		return new SubInboxMessageContent();
	}
	
	//二级消息内容
	public static class SubInboxMessageContent {
		public int id;
		public String title;
		public int type;
		public String start;
		public String end;
		public String details;
		//该条消息是否已看
		public boolean isSeen = false;
	}
}
