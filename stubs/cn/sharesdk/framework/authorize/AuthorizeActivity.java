// Stand-in for the share SDK's authorize page (outside code, not served): a plain Activity with a
// WebView that uses the plug-in's own WebViewClient and loads the plug-in's authorize URL.
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import cn.sharesdk.framework.OAuthBase;

public class AuthorizeActivity extends Activity {
	private static OAuthBase pendingHost;
	private static AuthorizeListener pendingListener;

	private OAuthBase host;
	private AuthorizeListener listener;
	private WebView webView;
	private boolean finished;

	/** Starts the page for the API object; the outcome goes to the listener. */
	public static void open(OAuthBase host, AuthorizeListener listener) {
		synchronized (AuthorizeActivity.class) {
			pendingHost = host;
			pendingListener = listener;
		}
		Context context = host.platform.getContext();
		Intent intent = new Intent(context, AuthorizeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (AuthorizeActivity.class) {
			host = pendingHost;
			listener = pendingListener;
			pendingHost = null;
			pendingListener = null;
		}
		if (host == null) {
			finish();
			return;
		}
		if (listener instanceof SSOListener) {
			SSOProcessor sso = host.createAuthRequest(this);
			if (sso != null) {
				sso.listener = listener;
				sso.authorize();
				return;
			}
		}
		CookieSyncManager.createInstance(this);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		AuthorizeWebviewClient client = host.getAuthorizeWebviewClient(this);
		client.redirectUri = host.getRedirectUri();
		client.listener = listener;
		webView.setWebViewClient(client);
		setContentView(webView);
		new Thread() {
			public void run() {
				final String url = host.getAuthorizeUrl();
				runOnUiThread(new Runnable() {
					public void run() {
						if (url == null) {
							finishAuthorize();
							if (listener != null) {
								listener.onError(new Throwable("no authorize url"));
							}
						} else if (!finished) {
							webView.loadUrl(url);
						}
					}
				});
			}
		}.start();
	}

	/** Closes the page once the redirect is caught. */
	public void finishAuthorize() {
		finished = true;
		finish();
	}

	/** The API object that opened this page. */
	public OAuthBase getHost() {
		return host;
	}

	public Context getContext() {
		return this;
	}

	@Override
	public void onBackPressed() {
		if (!finished) {
			finished = true;
			if (listener != null) {
				listener.onCancel();
			}
		}
		super.onBackPressed();
	}
}
