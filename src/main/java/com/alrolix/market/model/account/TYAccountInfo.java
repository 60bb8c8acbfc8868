/*
 * TY account details, of which Account.loginTY stores only token and tyid.
 */
package com.alrolix.market.model.account;

public class TYAccountInfo {
	public String token;				
	public String tyid;	
	public String nickname;	
	public String accountNumber;
	public String logindate;
	public String email;
	
	@Override
	public String toString() {
		StringBuffer accountInfoStr = new StringBuffer();
		accountInfoStr.append("TYAccountInfo ");
		accountInfoStr.append("token=").append(token);
		accountInfoStr.append(" tyid=").append(tyid);
		return accountInfoStr.toString();
	}
}
