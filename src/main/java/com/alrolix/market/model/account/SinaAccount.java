/*
 * AccountInfo subtype adding expiry, token and location; Account.login checks for this type.
 */
package com.alrolix.market.model.account;

public class SinaAccount extends AccountInfo {
	private static final long serialVersionUID = 1L;
	public long expiresIn;
	public String token;
	public String location;
}
