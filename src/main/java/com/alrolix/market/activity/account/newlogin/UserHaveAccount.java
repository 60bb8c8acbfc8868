package com.alrolix.market.activity.account.newlogin;

import java.io.Serializable;

/**
 * An account made on this device, as the server lists it for one-key login.
 */
public class UserHaveAccount implements Serializable {
	private static final long serialVersionUID = 1L;

	private int userId;
	private String name;

	public UserHaveAccount(int userId, String name) {
		this.userId = userId;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
