package com.alrolix.market.util;

public class SQLUtil {

	/** "column=?" */
	public static String getSelection(String column) {
		return column + "=?";
	}

	/** "a=? AND b=? ..." */
	public static String getSelectionAnd(String[] columns) {
		StringBuilder sb = new StringBuilder();
		for (String column : columns) {
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			sb.append(getSelection(column));
		}
		return sb.toString();
	}
}
