/*
 * Receives an authorization result bundle and saves nickname, remind_in, token, expiry and user id
 * into the platform's db. It then gives the token to tokenHolder and calls afterAuthorize. Cancel
 * and error only forward to the platform listener, if one is set, with code 1.
 */
package cn.sharesdk.renren.token;

import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.renren.RenrenApi;

final class ProfileCallback implements AuthorizeListener {

	final Platform owner;

	final RenrenApi tokenHolder;
	
	ProfileCallback(Platform owner, RenrenApi tokenHolder) {
		this.owner = owner;
		this.tokenHolder = tokenHolder;
	}

	@Override
	public final void onCancel() {
		if (owner.listener != null) {
			owner.listener.onCancel(owner, 1);
		}
	}

	@Override
	public final void onComplete(Bundle values) {
		String uid = values.getString("uid");
		String accessToken = values.getString("access_token");
		String expiresIn = values.getString("expires_in");
		owner.db.put("nickname", values.getString("userName"));
		owner.db.put("remind_in", values.getString("remind_in"));
		owner.db.putToken(accessToken);
		// Expiry stays 0 when expires_in is missing or is not a whole number.
		long tm = 0;
		try {
			tm = Long.parseLong(expiresIn);
		} catch (Throwable t) {}
		owner.db.putExpiresIn(tm);
		owner.db.putUserId(uid);
		// The token and user data are stored before afterAuthorize is called.
		tokenHolder.setAccessToken(accessToken);
		owner.afterAuthorize(1, null);
	}

	@Override
	public final void onError(Throwable t) {
		if (owner.listener != null) {
			owner.listener.onError(owner, 1, t);
		}
	}

}
