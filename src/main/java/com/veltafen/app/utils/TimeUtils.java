package com.veltafen.app.utils;

import java.util.Date;

/**
 * 功能：时间相关功能
 */
public final class TimeUtils {

	/**
	 * 功能：取得当前时间
	 * @return 当前时间
	 */
	public static Date now() {
		return new Date(System.currentTimeMillis());
	}
}
