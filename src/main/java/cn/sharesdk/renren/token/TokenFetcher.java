/*
 * Exchanges an authorization code for a token and reports the result to the web client's listener.
 * It is meant to be started as a thread, so the listener's callbacks fire on this worker thread.
 * It prepares the platform, requests the token through RenrenApi and parses the JSON answer into a
 * bundle.
 */
package cn.sharesdk.renren.token;

import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;
import cn.sharesdk.framework.buffer.JsonConverter;
import cn.sharesdk.renren.RenrenApi;

import java.util.HashMap;

final class TokenFetcher extends Thread {

	final AuthorizeWebviewClient owner;
	
	final Platform session;
	
	final String authCode;

	TokenFetcher(AuthorizeWebviewClient owner, Platform session, String authCode) {
		this.owner = owner;
		this.session = session;
		this.authCode = authCode;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void run() {
		Bundle values = null;
		
		RenrenApi tokenHolder = RenrenApi.getInstance(session);
		String authToken = null;
		try {
			session.prepare();
			authToken = tokenHolder.requestToken(authCode);
		} catch (Throwable t) {
			owner.listener.onError(t);
			return;
		}
		// A null answer is also reported as an error.
		if (authToken == null) {
			Throwable t = new Throwable("Authorize token is empty");
			owner.listener.onError(t);
		} else {
			HashMap<String, Object> res = new JsonConverter().fromJson(authToken);
			// Each field is copied under the same key. Absent fields become the text "null", which
			// ProfileCallback's expiry parse turns into 0.
			values = new Bundle();
			values.putString("access_token", String.valueOf(res.get("access_token")));
			values.putString("remind_in", String.valueOf(res.get("remind_in")));
			values.putString("expires_in", String.valueOf(res.get("expires_in")));
			values.putString("uid", String.valueOf(res.get("uid")));
			owner.listener.onComplete(values);
		}
	}

}
