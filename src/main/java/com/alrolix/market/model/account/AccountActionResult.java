/*
 * Outcome of an account action; result and uid start at -1 until they are set.
 */
package com.alrolix.market.model.account;

public class AccountActionResult {
	public int result = -1;
	public String message;
	public String nickName;
	public String avatarUrl;
	public int uid = -1;	
	public String ticket;
	public long weiboId;
}
