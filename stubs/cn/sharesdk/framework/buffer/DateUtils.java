// Stand-in for the share SDK's date parser (outside code, not served).
package cn.sharesdk.framework.buffer;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateUtils {
	private static final String[] FORMATS = { "yyyy-MM-dd HH:mm:ss", "EEE MMM dd HH:mm:ss Z yyyy",
			"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd" };

	private DateUtils() {
	}

	/** Epoch ms of a date text ("2013-3-5 10:00:00", "Tue Mar 05 10:00:00 +0800 2013", ...); 0 if none fits. */
	public static long parseTime(String text) {
		if (text == null) {
			return 0;
		}
		text = text.trim();
		for (String format : FORMATS) {
			try {
				return new SimpleDateFormat(format, Locale.US).parse(text).getTime();
			} catch (Throwable ignore) {
			}
		}
		try {
			return Long.parseLong(text);
		} catch (Throwable t) {
			return 0;
		}
	}
}
