/*
 * Holds one profile reply exactly as it was passed to the constructor. Nothing in the class
 * changes the fields afterwards, and only name and sex can be read back, through their getters.
 */
package com.alrolix.market.activity.account.newlogin;

/**
 * The profile the account server returns for the logged-in user.
 */
public class UserInfoResponse {
	private String name;
	private String nick;
	private String email;
	private String photo;
	private String sex;
	private String mobile;
	private int actMobile;
	private int actEmail;
	private int userId;

	public UserInfoResponse(String name, String nick, String email, String photo, String sex, String mobile, int actMobile,
			int actEmail, int userId) {
		this.name = name;
		this.nick = nick;
		this.email = email;
		this.photo = photo;
		this.sex = sex;
		this.mobile = mobile;
		this.actMobile = actMobile;
		this.actEmail = actEmail;
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}
}
