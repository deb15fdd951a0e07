package cn.sharesdk.evernote;

import android.text.TextUtils;
import android.webkit.WebView;

import cn.sharesdk.framework.b_2;
import cn.sharesdk.framework.authorize.g;
import cn.sharesdk.framework.authorize.l;

/**
 * Catches the OAuth callback redirect and passes its verifier on to the token exchange.
 */
public final class OauthWebViewClient extends g {
	b_2 session;
	
	public OauthWebViewClient(l authPage) {
		super(authPage);
		session = authPage.n().d();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean finished = false;
		
		// Returning true keeps the WebView from loading the callback URL. Without a verifier the
		// flow ends through c, with no token exchange.
		if (url.startsWith(b)) {
			view.stopLoading();
			a_3.j();
			
			String verifier = cn.sharesdk.framework.c.a.d(url).getString("oauth_verifier");
			if (TextUtils.isEmpty(verifier)) {
				if (c != null) {
					c.a();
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
