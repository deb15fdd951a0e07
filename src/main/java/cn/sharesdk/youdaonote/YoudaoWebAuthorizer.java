/*
 * Handles the OAuth callback in the authorization WebView. When a page load or navigation starts
 * with the redirect URI, loading stops, the authorize activity finishes, and the URL is parsed
 * once. An "error" parameter goes straight to the listener. Otherwise the token and verifier are
 * handed to a TokenFetchThread for the access-token exchange.
 */
package cn.sharesdk.youdaonote;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;

public final class YoudaoWebAuthorizer extends AuthorizeWebviewClient {
	/**
	 * Both onPageStarted and shouldOverrideUrlLoading can see the same redirect. This flag makes
	 * only the first one start the exchange.
	 */
	private boolean handled;

	public YoudaoWebAuthorizer(AuthorizeActivity activity) {
		super(activity);
	}

	private void handleRedirect(String url) {
		if (handled) {
			return;
		}

		handled = true;
		Bundle values = cn.sharesdk.framework.buffer.Util.parseUrl(url);
		if (values.containsKey("error")) {
			String errorInfo = values.getString("error") + ":" + values.getString("message");
			if (listener != null) {
				listener.onError(new Throwable(errorInfo));
			}
		} else {
			String token = values.getString("oauth_token");
			String verifier = values.getString("oauth_verifier");
			// The exchange runs on a new thread because fetchAccessToken makes a blocking HTTP
			// request.
			new TokenFetchThread(this, token, verifier).start();
		}
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (url.startsWith(redirectUri)) {
			view.stopLoading();
			activity.finishAuthorize();
			handleRedirect(url);
		} else {
			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		boolean ret;
		// Here redirectUri is lower-cased before comparing, whereas onPageStarted compares it
		// as-is.
		if (url.startsWith(redirectUri.toLowerCase())) {
			webView.stopLoading();
			activity.finishAuthorize();
			handleRedirect(url);
			ret = true;
		} else {
			ret = super.shouldOverrideUrlLoading(webView, url);
		}

		return ret;
	}

}
