/*
 * Serializable account record that Account reads from and writes to preferences, and the base of
 * SinaAccount and QQAccount, which Account.login tells apart by type. UserId and userId are two
 * separate int fields; getAccountInfo fills only userId.
 */
package com.alrolix.market.model.account;

import java.io.Serializable;

public class AccountInfo implements Serializable{
	public String uid;	
	public String nickName;
	public String avatarUrl;	
	public String ticket;
	public String accountType;
	public String name;
	public String photo;
	public String nick;
	public String email;
	public String mobile;
	public String gender;
	public int UserId;
	public String avatarUrlLarge;
	public int actEmail;
	public int actMobile;
	public String sex;
	public String loginName;
	public String password;

	public String openId;
	public String openId_qq;
	public String openId_weibo;
	public String openId_weixin;
	public int userId;
	public int openIdType;
	public int openIdType_qq;
	public int openIdType_weibo;
	public int openIdType_weixin;

	@Override
	public String toString() {
		StringBuffer accountInfoStr = new StringBuffer();
		accountInfoStr.append("accountType=").append(accountType);
		accountInfoStr.append(" nickName=").append(nickName);
		accountInfoStr.append(" uid=").append(uid);
		accountInfoStr.append(" ticket=").append(ticket);
		return accountInfoStr.toString();
	}
}
