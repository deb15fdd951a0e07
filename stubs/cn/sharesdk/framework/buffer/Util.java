// Stand-in for the share SDK's URL/form parsing helpers (outside code, not served).
package cn.sharesdk.framework.buffer;

import android.os.Bundle;

import java.net.URLDecoder;

public final class Util {
	private Util() {
	}

	/** The query and '#' fragment parameters of a URL, decoded. */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		int query = url.indexOf('?');
		int fragment = url.indexOf('#');
		if (query >= 0) {
			values.putAll(parseForm(url.substring(query + 1, fragment > query ? fragment : url.length())));
		}
		if (fragment >= 0) {
			values.putAll(parseForm(url.substring(fragment + 1)));
		}
		return values;
	}

	/** "k=v&k2=v2", decoded. */
	public static Bundle parseForm(String body) {
		Bundle values = new Bundle();
		if (body == null) {
			return values;
		}
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.putString(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
		return values;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Throwable t) {
			return s;
		}
	}
}
