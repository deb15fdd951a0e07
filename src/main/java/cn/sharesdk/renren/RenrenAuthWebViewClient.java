/*
 * Watches the authorization web view for the redirect address. When it appears, loading stops, the
 * authorize screen closes and the result is read from the redirect's parameters. Errors and
 * denials go straight to the listener. A successful access_token is handed to a TokenFetchThread,
 * which calls requestSessionInfo to fetch session data and complete the listener callback.
 */
package cn.sharesdk.renren;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;
import cn.sharesdk.framework.buffer.JsonConverter;
import cn.sharesdk.framework.buffer.Util;

import java.util.HashMap;

/** 人人网授权页面访问 */
public final class RenrenAuthWebViewClient extends AuthorizeWebviewClient {

	public RenrenAuthWebViewClient(AuthorizeActivity act) {
		super(act);
	}

	/** 用access_token换取session信息并回调授权结果 */
	@SuppressWarnings("unchecked")
	void requestSessionInfo(Bundle bundle) {
		// Runs on TokenFetchThread, so the fetchSessionKey post and the listener calls both happen
		// on that thread. If the reply is the "{}" fallback, the missing "user" map makes the
		// cast-and-get throw a NullPointerException, which the catch turns into listener.onError.
		if (listener != null) {
			try {
				String token = bundle.getString("access_token");
				String jString = RenrenApi.getInstance(activity.getHost()
						.getPlatform()).fetchSessionKey(token);
				HashMap<String, Object> value = new JsonConverter().fromJson(jString);
				bundle.putString("oauth_token", String.valueOf(value.get("oauth_token")));
				bundle.putString("user_id", String.valueOf(((HashMap<String, Object>) value.get("user")).get("id")));
				HashMap<String, Object> renrenToken = (HashMap<String, Object>) value.get("renren_token");
				bundle.putString("expires_in", 
						String.valueOf(renrenToken.get("expires_in")));
				bundle.putString("session_key", 
						String.valueOf(renrenToken.get("session_key")));
				bundle.putString("session_secret", 
						String.valueOf(renrenToken.get("session_secret")));
				listener.onComplete(bundle);
			} catch (Exception e) {
				listener.onError(e);
			}
		}
	}

	@Override
	public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
		
		if (url.startsWith(redirectUri)) {
			webView.stopLoading();
			activity.finishAuthorize();
			handleRedirectUrl(url);
		} else {
			super.onPageStarted(webView, url, bitmap);
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		boolean ret = false;
		// Returning true for the redirect keeps the web view from loading it; onPageStarted
		// applies the same handling.
		if (url.startsWith(redirectUri)) {
			webView.stopLoading();
			activity.finishAuthorize();
			handleRedirectUrl(url);
			ret = true;
		} else {
			ret = super.shouldOverrideUrlLoading(webView, url);
		}
		return ret;
	}

	/**
	 * 解析回调地址中的授权结果
	 *
	 * @param url 回调地址，成功时带有access_token
	 */
	private void handleRedirectUrl(String url) {
		Bundle ret = Util.parseUrl(url);
		String error = ret.getString("error");
		// With no error and no access_token, no listener callback runs.
		if (error == null) {
			CookieSyncManager.getInstance().sync();
			String token = ret.getString("access_token");
			if (token != null) {
				TokenFetchThread thread = new TokenFetchThread(this, ret);
				thread.start();
			}
		} else if (listener != null) {
			if ("access_denied".equalsIgnoreCase(error)
					|| "login_denied".equalsIgnoreCase(error)) {
				listener.onCancel();
			} else {
				// For error "e", description "d" and no error_uri, the message is "msg: d (e),
				// uri: null".
				String errorMessage = "msg: "
						+ ret.getString("error_description") + " (" + error
						+ ")";
				errorMessage += ", uri: " + ret.getString("error_uri");
				Throwable t = new Throwable(errorMessage);
				listener.onError(t);
			}
		}
	}
}
