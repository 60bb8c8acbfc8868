package com.alrolix.market.model;

/** A gift bag; drawstate 1 = drawn by the account, code is then its code. */
public class GiftBagBean {
	public String id;
	public String code;
	public String desc;
	public String duration;
	public String endtime;
	public int num;
	public int drawstate;
}
