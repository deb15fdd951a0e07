/*
 * Computes midnight on the first day of the previous month from today's start.
 */
package com.veltafen.app.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 功能：时间相关功能
 */
public final class TimeUtils {

	/**
	 * 功能：取得上月第一天零点，即浏览历史“上月”一组的下限和“往前”一组的上限
	 * @return 上月1日 00:00:00.000
	 */
	public static Date getLastMonthStart() {
		Calendar c = Calendar.getInstance();
		c.setTime(DateUtils.getTodayStart());
		c.set(Calendar.DAY_OF_MONTH, 1);
		// add rolls the year: on 15 January this gives 1 December of the year before.
		c.add(Calendar.MONTH, -1);
		return c.getTime();
	}
}
