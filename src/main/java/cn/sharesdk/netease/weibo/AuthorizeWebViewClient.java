/*
 * Watches the authorization WebView for navigation to the configured redirect URI. On a match it
 * stops loading, closes the authorization page, and turns the URL fragment into a Bundle for the
 * listener. onPageStarted and shouldOverrideUrlLoading run the same check, so the redirect is
 * caught whichever callback fires first. Other URLs go to the superclass.
 */
package cn.sharesdk.netease.weibo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;

/** 网易微博用户授权页面处理类 */
public final class AuthorizeWebViewClient extends AuthorizeWebviewClient {
	public AuthorizeWebViewClient(AuthorizeActivity authHelper) {
		super(authHelper);
	}

	/**
	 * Splits the part after '#' into key=value pairs, e.g. "#access_token=abc&expires_in=3600"
	 * yields two entries. A pair without '=' makes kv[1] throw, which reports an error instead of
	 * completing; a URL lacking either key also reports an error.
	 */
	private void parseCallback(String url) {
		if (listener != null) {
			if (url.contains("access_token")  && url.contains("expires_in")) {
                Bundle values = new Bundle();
                try {
	                String query = url.substring(url.indexOf('#') + 1);
	                String[] pairs = query.split("&");
	    			for (String pair : pairs) {
	    				final String[] kv = pair.split("=");
	    				values.putString(kv[0], kv[1]);
	    			}
                } catch (Throwable t) {
                	listener.onError(new Throwable());
                	return;
                }
    			listener.onComplete(values);
			} else {
				listener.onError(new Throwable());
			}
		}
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The prefix match ignores case, so a redirect that differs only in letter case still
		// counts.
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
		boolean flag;
		if (url.toLowerCase().startsWith(redirectUri.toLowerCase())) {
			view.stopLoading();
			activity.finishAuthorize();
			parseCallback(url);
			// Returning true keeps the WebView from loading the redirect URL itself.
			flag = true;
		} else {
			flag = super.shouldOverrideUrlLoading(view, url);
		}
		return flag;
	}
}
