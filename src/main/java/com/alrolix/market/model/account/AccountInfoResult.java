/*
 * Result code, -1 until set, with a message.
 */
package com.alrolix.market.model.account;

public class AccountInfoResult {
	public int result = -1;
	public String message;
}
