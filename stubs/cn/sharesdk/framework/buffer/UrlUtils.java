// Stand-in for the share SDK's URL encoder (outside code, not served).
package cn.sharesdk.framework.buffer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlUtils {
	private UrlUtils() {
	}

	public static String urlEncode(String value, String charset) throws UnsupportedEncodingException {
		return value == null ? null : URLEncoder.encode(value, charset);
	}
}
