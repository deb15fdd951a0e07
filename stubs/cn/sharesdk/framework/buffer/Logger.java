// Stand-in for the share SDK's logger (outside code, not served), on android.util.Log.
package cn.sharesdk.framework.buffer;

import android.util.Log;

public final class Logger {
	private static final String TAG = "ShareSDK";

	private Logger() {
	}

	public static void log(String format, Object... args) {
		Log.i(TAG, String.format(format, args));
	}

	public static void logWarn(String format, Object... args) {
		Log.w(TAG, String.format(format, args));
	}

	public static void logError(Throwable t) {
		Log.e(TAG, String.valueOf(t.getMessage()), t);
	}
}
