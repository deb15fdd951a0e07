/*
 * Returns the start of the current day in the default time zone by zeroing the hour, minute,
 * second and millisecond of now.
 */
package com.veltafen.app.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 功能：日期相关功能
 */
public final class DateUtils {
	private DateUtils() {
	}

	/**
	 * 功能：取得今天零点
	 * @return 今天 00:00:00.000
	 */
	public static Date getTodayStart() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
