/*
 * Watches the authorize page's navigation for the callback URL. On a match it stops loading,
 * closes the page, and either reports a cancel when the URL carries no oauth_verifier or starts
 * OauthCallbackThread to exchange the verifier; every other URL goes to the superclass.
 */
package cn.sharesdk.evernote;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;
import cn.sharesdk.framework.buffer.Util;

public final class OauthWebViewClient extends AuthorizeWebviewClient {
	/**
	 * Read by OauthCallbackThread to find the EvernoteApi instance that holds the request token.
	 */
	Platform platform;
	
	public OauthWebViewClient(AuthorizeActivity authPage) {
		super(authPage);
		platform = authPage.getHost().getPlatform();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean finished = false;
		
		// Returning true keeps the WebView from loading the callback URL. Without a verifier the
		// flow ends through listener, with no token exchange.
		if (url.startsWith(redirectUri)) {
			view.stopLoading();
			activity.finishAuthorize();
			
			// The verifier is read from the callback URL's parameters.
			String verifier = Util.parseUrl(url).getString("oauth_verifier");
			if (TextUtils.isEmpty(verifier)) {
				if (listener != null) {
					listener.onCancel();
				}
			} else {
				// 此处会向Evernote发起网络请求
				OauthCallbackThread thread = new OauthCallbackThread(this, verifier);
				thread.start();
			}
			finished = true;
		} else {
			finished = super.shouldOverrideUrlLoading(view, url);
		}
		
		return finished;
	}

}
