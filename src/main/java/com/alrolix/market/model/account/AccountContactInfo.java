/*
 * Serializable holder for a user's email and phone, each with a bound flag, plus a result code and
 * message.
 */
package com.alrolix.market.model.account;

import java.io.Serializable;

public class AccountContactInfo implements Serializable{
	private static final long serialVersionUID = 502876795929577358L;
	public int result;
	public String email;
	public String phone;
	public boolean emailIsBind;
	public boolean phoneIsBind;
	public String message;
	
	
}
