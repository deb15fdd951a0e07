/*
 * Handles the result of a Renren authorization: on success it stores the token, expiry, user id
 * and oauth_token in the platform's db, gives the token to RenrenApi and then calls onAuthorized;
 * errors and cancels go to the platform listener.
 */
package cn.sharesdk.renren;

import android.os.Bundle;

import cn.sharesdk.framework.authorize.AuthorizeListener;

final class AuthCallback implements AuthorizeListener {
	final RenrenPlatform platform;
	final RenrenApi api;

	AuthCallback(RenrenPlatform platform, RenrenApi api) {
		this.platform = platform;
		this.api = api;
	}

	@Override
	public final void onComplete(Bundle values) {
		String token = values.getString("access_token");
		platform.db.putToken(token);

		long expiresIn;
		try {
			// A missing or non-numeric expires_in, such as the text "null", makes parseLong throw,
			// so 0 is stored.
			expiresIn = Long.parseLong(values.getString("expires_in"));
		} catch (Throwable t) {
			expiresIn = 0;
		}
		platform.db.putExpiresIn(expiresIn);
		String userID = values.getString("user_id");

		platform.db.putUserId(userID);
		platform.db.put("oauth_token", values.getString("oauth_token"));
		api.setAccessToken(token);
		platform.onAuthorized();
	}

	@Override
	public final void onError(Throwable t) {
		if (platform.listener != null) {
			platform.listener.onError(platform, 1, t);
		}
	}

	@Override
	public final void onCancel() {
		if (platform.listener != null) {
			platform.listener.onCancel(platform, 1);
		}
	}
}
