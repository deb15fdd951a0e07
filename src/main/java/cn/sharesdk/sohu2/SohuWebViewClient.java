/*
 * Watches the authorization web view for a URL that starts with the redirect URI. When one
 * appears, it stops loading, closes the authorization page and turns the URL fragment into a
 * Bundle for the listener. The finished flag means only the first such URL is parsed, because both
 * onPageStarted and shouldOverrideUrlLoading can see it.
 */
package cn.sharesdk.sohu2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;

public final class SohuWebViewClient extends AuthorizeWebviewClient {

	/** 是否已处理回调 */
	private boolean finished;

	public SohuWebViewClient(AuthorizeActivity authPage) {
		super(authPage);
	}

	/** 解析回调信息 */
	private void parseCallback(String callback) {
		if (finished) {
			return;
		}
		finished = true;

		if (listener == null) {
			return;
		}

		if (callback.contains("access_token") && callback.contains("expires_in")){
			Bundle params = new Bundle();
			try {
				// Takes the text after '#' (or the whole URL if there is none) and splits it on
				// '&' and '='. Pairs without exactly two parts are dropped, and values are not
				// URL-decoded. For example, "...#access_token=abc&expires_in=3600&open_id=u"
				// yields three entries.
				String ss = callback.substring(callback.indexOf('#') + 1);
				String[] pairs = ss.split("&");
				for (String pair : pairs) {
					String[] kv = pair.split("=");
					if (kv.length == 2) {
						params.putString(kv[0], kv[1]);
					}
				}
			} catch (Throwable t) {
				listener.onError(new Throwable());
				return;
			}
			listener.onComplete(params);
		} else {
			// A redirect that lacks either key fails, with the full URL as the error message.
			listener.onError(new Throwable(callback));
		}
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (url.toLowerCase().startsWith(redirectUri.toLowerCase())) {
			view.stopLoading();
			activity.finishAuthorize();
			parseCallback(url);
		} else {
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean reulst;

		if (url.startsWith(redirectUri.toLowerCase())) {
			view.stopLoading();
			activity.finishAuthorize();
			parseCallback(url);
			// Returning true stops the web view from loading the redirect target itself.
			reulst = true;
		} else {
			reulst = super.shouldOverrideUrlLoading(view, url);
		}

		return reulst;
	}
}
