package com.alrolix.market.model;

/** The state a download/log answer reports. */
public class LogStateBean {
	public int state;
	public String message;
}
