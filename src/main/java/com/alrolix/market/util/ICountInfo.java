package com.alrolix.market.util;

/** A screen that names itself in statistics events. */
public interface ICountInfo {
	String getActivityName();

	String getActivityType();
}
