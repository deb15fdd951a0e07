// Stand-in for the share SDK's authorize-page WebViewClient base (outside code, not served).
package cn.sharesdk.framework.authorize;

import android.webkit.WebViewClient;

/** Plug-ins watch the page for redirectUri and report to listener. */
public class AuthorizeWebviewClient extends WebViewClient {
	public AuthorizeActivity activity;
	public String redirectUri;
	public AuthorizeListener listener;

	public AuthorizeWebviewClient(AuthorizeActivity activity) {
		this.activity = activity;
	}
}
