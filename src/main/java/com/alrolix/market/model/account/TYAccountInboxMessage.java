/*
 * Plain holder of TY account details, with tyid kept as an int.
 */
package com.alrolix.market.model.account;

public class TYAccountInboxMessage {
	public String nickname;
	public int tyid;
	public String accountNumber;
	public String logindate;
	public String email;
	public String token;
}
