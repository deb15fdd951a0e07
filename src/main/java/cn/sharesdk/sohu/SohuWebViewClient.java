/*
 * Watches the authorize WebView for a navigation to the redirect URI; when one is seen it stops
 * loading, finishes the authorize activity and turns the token fragment into a Bundle for the
 * listener. shouldOverrideUrlLoading compares the URL as it is against the lowercased redirect
 * URI, while onPageStarted lowercases both.
 */
package cn.sharesdk.sohu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;

public final class SohuWebViewClient extends AuthorizeWebviewClient {

	public SohuWebViewClient(AuthorizeActivity activity) {
		super(activity);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		if (url.startsWith(redirectUri.toLowerCase())) {
			webView.stopLoading();
			activity.finishAuthorize();
			parseAuthResult(url);
			return true;
		}
		return super.shouldOverrideUrlLoading(webView, url);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (url.toLowerCase().startsWith(redirectUri.toLowerCase())) {
			view.stopLoading();
			activity.finishAuthorize();
			parseAuthResult(url);
		} else {
			super.onPageStarted(view, url, favicon);
		}
	}

	// 解析授权结果
	private void parseAuthResult(String url) {
		if (listener != null) {
			if (url.contains("access_token") && url.contains("expires_in")) {
				Bundle res = new Bundle();
				try {
					// The text after '#' is split on '&' and '='; e.g.
					// cb#access_token=a&expires_in=3600 gives {access_token=a, expires_in=3600}.
					// With no '#', indexOf returns -1 and the whole URL is split. Pieces that do
					// not split into exactly two parts, such as "x=" or "a=b=c", are dropped.
					String query = url.substring(url.indexOf('#') + 1);
					String[] queryArray = query.split("&");

					for (String q : queryArray) {
						String[] pair = q.split("=");
						if (pair.length == 2) {
							res.putString(pair[0], pair[1]);
						}
					}
				} catch (Throwable t) {
					listener.onError(new Throwable());
					return;
				}
				listener.onComplete(res);
			} else {
				// A redirect lacking either access_token or expires_in is reported as an error
				// with no message.
				listener.onError(new Throwable());
			}
		}
	}
}
