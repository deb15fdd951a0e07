package com.veltafen.sklr.util;

import android.content.Context;
import android.net.Uri;

public final class BrowserConfig {
	public static String defaultSearchUrl = "http://www.google.com/search?ie=UTF-8&sourceid=navclient&gfns=1&q=%s";

	public static String wikipediaSearchUrl = "http://en.wikipedia.org/w/index.php?search=%s&go=Go";

	public static String blankUrl = "";

	public static String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/534.7 (KHTML, like Gecko) Chrome/7.0.517.44 Safari/534.7";

	public static String buildSearchUrl(Context context, String query) {
		int searchEngine = AppSettings.getInstance(context).getSearchEngine();
		// The stored engine index must be 0–3 or the array lookup throws. The query is inserted
		// URL-encoded: "a b" with index 1 gives a Baidu URL ending in wd=a%20b.
		return String.format(AppSettings.searchEngineUrls[searchEngine], Uri.encode(query));
	}

	public static boolean hasDomain(String url) {
		// Any dot counts, so "1.5" returns true; null returns false.
		return url == null ? false : url.contains(".");
	}

	public static String normalizeUrl(String url) {
		if (url != null && url.length() > 0 && !url.startsWith("http://")
				&& !url.startsWith("https:") && !url.startsWith("file://")) {
			if (url.startsWith("baidu"))
				url = "www." + url;
			url = "http://" + url;
		}
		return url;
	}
}
