/*
 * Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService), an analytics service that
 * is not served. Plain stand-in: it accepts the page and event reports the app makes and sends
 * nothing anywhere, so nothing visible happens.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	/** A page became visible. Nothing is reported. */
	public static void onResume(Context context) {
	}

	/** A page was left. Nothing is reported. */
	public static void onPause(Context context) {
	}

	/** A user event with its id and label. Nothing is reported. */
	public static void onEvent(Context context, String eventId, String label) {
	}
}
