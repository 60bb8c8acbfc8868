/*
 * Weibo login response with screen name, avatar URLs, id and ticket; result starts at -1.
 */
package com.alrolix.market.model.account;

public class WeiboLoginResult {
	public int result = -1;
	public String message;
	public String screenName;
	public String avatarUrl;
	public long weiboId;	
	public String ticket;
	public String avatarUrlLarge;
}
