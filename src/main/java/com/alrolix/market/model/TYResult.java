package com.alrolix.market.model;

/** A plain answer of the TY API: its code and message. */
public class TYResult {
	public int result;
	public String message;
}
