/*
 * Receives the outcome of the authorization flow. On success it stores the access token, expiry
 * and refresh token in the platform's db, hands the token to the shared API object, and resumes
 * the pending action through afterAuthorizeComplete. Cancel and error are forwarded to the
 * platform listener with code 1 when a listener is set.
 */
package cn.sharesdk.netease.weibo;

import android.os.Bundle;

import cn.sharesdk.framework.authorize.AuthorizeListener;

/** 网易微博API用户授权回调类 */
final class AuthorizeCallbackListener implements AuthorizeListener {
	final NetEaseWeibo weibo;
	final NetEaseWeiboApi api;
	
	AuthorizeCallbackListener(NetEaseWeibo weibo, NetEaseWeiboApi api) {
		this.weibo = weibo;
		this.api = api;
	}

	@Override
	public final void onCancel() {
		if (weibo.listener != null) {
			weibo.listener.onCancel(weibo, 1);
		}
	}

	@Override
	public final void onComplete(Bundle values) {
		// 获取accesstoken
		String accessToken = values.getString("access_token");
		
		weibo.db.putToken(accessToken);

		// 获取token的有效期。
		long expiresIn = 0;
		try {
			// A missing or non-numeric expires_in makes parseLong throw, so the stored expiry
			// stays 0.
			expiresIn = Long.parseLong(values.getString("expires_in"));
		} catch (Throwable e) {}
		weibo.db.putExpiresIn(expiresIn);
		
		String refreshToken = values.getString("refresh_token");
		weibo.db.put("refresh_token", refreshToken);
		
		api.setAccessToken(accessToken);
		
		weibo.afterAuthorizeComplete();
	}

	@Override
	public final void onError(Throwable t) {
		if (weibo.listener != null) {
			weibo.listener.onError(weibo, 1, t);
		}
	}
}
