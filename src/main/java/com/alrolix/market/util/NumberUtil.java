package com.alrolix.market.util;

public class NumberUtil {

	/** The number in s, or 0 when s is null or not a number. */
	public static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
