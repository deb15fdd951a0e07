/*
 * Performs the access-token exchange off the WebView's thread and reports the result to the
 * owner's listener. It fetches the shared EvernoteApi for the owner's platform, turns the reply
 * map into a Bundle of token, secret, user id, note-store URL, web API prefix, shard and expiry,
 * and calls onComplete; any failure goes to onError instead.
 */
package cn.sharesdk.evernote;

import android.os.Bundle;

import java.util.HashMap;

final class OauthCallbackThread extends Thread {
	final OauthWebViewClient owner;
	final String verifier;

	OauthCallbackThread(OauthWebViewClient owner, String verifier) {
		this.owner = owner;
		this.verifier = verifier;
	}

	@Override
	public final void run() {
		try {
			// getInstance returns the existing instance, which holds the request token from
			// getAuthorizeUrl(); platform does not replace it.
			HashMap accessToken = EvernoteApi.getInstance(owner.platform).getAccessToken(verifier);
			
			if (owner.listener != null) {
				Bundle res = new Bundle();
				res.putString("token", (String)accessToken.get("oauth_token"));
				res.putString("secret", (String)accessToken.get("oauth_token_secret"));				
				// Stays -1 when edam_userId is missing or not a number; expires below is handled
				// the same way.
				int userId = -1;
				try {
					userId = Integer.parseInt((String)accessToken.get("edam_userId"));
				} catch (Throwable t) {}
				res.putInt("userId", userId);
				res.putString("noteStoreUrl", (String)accessToken.get("edam_noteStoreUrl"));
				res.putString("webApiUrlPrefix", (String)accessToken.get("edam_webApiUrlPrefix"));
				res.putString("shard", (String)accessToken.get("edam_shard"));
				long expires = -1;
				try {
					expires = Long.parseLong((String)accessToken.get("edam_expires"));
				} catch (Throwable t) {}
				res.putLong("expires", expires);
				
				owner.listener.onComplete(res);
			}
		} catch (Throwable t) {
			// Also catches a null reply map, which fails on its first get.
			if (owner.listener != null) {
				owner.listener.onError(t);
			}
		}
	}
	
}
