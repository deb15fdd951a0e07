/*
 * Maps a host type string to one of three Evernote base URLs and builds the OAuth endpoint URLs on
 * top of it; the request-token and access-token URLs share one path.
 */
package cn.sharesdk.evernote;

// 常量的URL集合
public final class EvernoteUrls {
	private final String baseUrl;

	public EvernoteUrls(String hostType) {
		if ("sandbox".equals(hostType)) {
			baseUrl = "https://sandbox.evernote.com";
		} else if ("production".equals(hostType)) {
			baseUrl = "https://www.evernote.com";
		} else if ("china".equals(hostType)) {
			baseUrl = "https://app.yinxiang.com";
		} else {
			// Any other value, null included, gives an empty base, so each URL is just its path.
			baseUrl = "";
		}
	}

	public final String getRequestTokenUrl() {
		return baseUrl + "/oauth";
	}

	public final String getAuthorizeUrl(String requestToken) {
		return baseUrl + "/OAuth.action?oauth_token=" + requestToken;
	}

	public final String getAccessTokenUrl() {
		return baseUrl + "/oauth";
	}

	public final String getBaseUrl() {
		return baseUrl;
	}
}
