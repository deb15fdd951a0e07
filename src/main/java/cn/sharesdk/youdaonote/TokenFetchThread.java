/*
 * Exchanges the OAuth token and verifier from the authorization redirect for an access token,
 * running the blocking request on its own thread. The form-encoded reply is parsed into a Bundle.
 * If it has an "error" key, the listener gets onError with an "error:message" text. Otherwise the
 * listener gets onComplete with all returned values. Any exception from the request is passed to
 * onError.
 */
package cn.sharesdk.youdaonote;

import android.os.Bundle;

import cn.sharesdk.framework.Platform;

final class TokenFetchThread extends Thread {
	final YoudaoWebAuthorizer authorizer;
	final String oauthToken;
	final String oauthVerifier;

	TokenFetchThread(YoudaoWebAuthorizer authorizer, String oauthToken, String oauthVerifier) {
		this.authorizer = authorizer;
		this.oauthToken = oauthToken;
		this.oauthVerifier = oauthVerifier;
	}

	@Override
	public final void run() {
		// The client is the process-wide singleton, so it still holds the request-token pair that
		// getAuthorizeUrl stored, and fetchAccessToken signs with that pair.
		Platform plat = authorizer.activity.getHost().getPlatform();
		YoudaoApiClient client = YoudaoApiClient.getInstance(plat);
		try {
			String response = client.fetchAccessToken(oauthToken, oauthVerifier);
			Bundle values = cn.sharesdk.framework.buffer.Util.parseForm(response);
			if (values.containsKey("error")) {
				String errorInfo = values.getString("error") + ":" + values.getString("message");
				if (authorizer.listener != null) {
					authorizer.listener.onError(new Throwable(errorInfo));
				}
			} else {
				if (authorizer.listener != null) {
					authorizer.listener.onComplete(values);
				}
			}
		} catch (Throwable t) {
			if (authorizer.listener != null) {
				authorizer.listener.onError(t);
			}
		}
	}

}
