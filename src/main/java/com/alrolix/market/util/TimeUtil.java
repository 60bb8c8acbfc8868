package com.alrolix.market.util;

/** Time left until an end date (epoch milliseconds). */
public class TimeUtil {

	private static final long HOUR = 60L * 60 * 1000;

	/** {days, hours} left, never negative. */
	public static long[] lastDayAndHourInLong(long endDate) {
		long hours = Math.max(0, endDate - System.currentTimeMillis()) / HOUR;
		return new long[] { hours / 24, hours % 24 };
	}

	public static CharSequence lastDayAndHour(long endDate) {
		long[] time = lastDayAndHourInLong(endDate);
		return "剩余" + time[0] + "天" + time[1] + "小时";
	}
}
