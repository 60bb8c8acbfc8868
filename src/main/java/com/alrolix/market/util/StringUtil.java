/*
 * Null-tolerant string helpers; equals returns true for two nulls and false when only one side is
 * null.
 */
package com.alrolix.market.util;

import android.text.TextUtils;

public class StringUtil {

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	/** s, or "" for null. */
	public static String makeSafe(String s) {
		return s == null ? "" : s;
	}
}
