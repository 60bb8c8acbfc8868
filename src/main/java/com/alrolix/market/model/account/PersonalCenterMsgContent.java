/*
 * Message counts for inbox, private messages and feedback, with a last-update string; sucessful
 * starts true.
 */
package com.alrolix.market.model.account;

public class PersonalCenterMsgContent {
	//最后更新时间
	public String lastupdate;
	//收件箱消息数量
	public int inboxMessageCount;
	//@私信消息数量
	public int personalMessageCount;
	//反馈消息数量
	public int youmengFeedbackCount;
	//接口返回状态
	public boolean sucessful = true;
}
