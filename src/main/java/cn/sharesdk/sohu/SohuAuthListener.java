/*
 * Takes the outcome of web authorization for one SohuWeibo. On success it stores the access token,
 * expiry and refresh token in the platform's db, hands the token to the api and then calls
 * notifyAuthorized. Cancel and error go to the platform listener with action code 1, only when a
 * listener is set.
 */
package cn.sharesdk.sohu;

import android.os.Bundle;

import cn.sharesdk.framework.authorize.AuthorizeListener;

/** 搜狐微博授权结果监听器 */
final class SohuAuthListener implements AuthorizeListener {
	final SohuWeibo owner;

	SohuAuthListener(SohuWeibo weibo) {
		this.owner = weibo;
	}

	/**
	 * 取消授权的时候调用
	 */
	@Override
	public final void onCancel() {
		if (owner.listener != null) {
			owner.listener.onCancel(owner, 1);
		}
	}

	/**
	 * 授权成功的时候调用
	 * 
	 * @param values
	 *            返回结果集
	 */
	@Override
	public final void onComplete(Bundle values) {
		// Keys come from the URL fragment parsed by SohuWebViewClient; a missing key yields null.
		String accessToken = values.getString("access_token");
		owner.db.putToken(accessToken);
		long expires_in = 0;
		try {
			// A missing or non-numeric expires_in makes parseLong throw (null included), so 0 is
			// stored.
			expires_in = Long.parseLong(values.getString("expires_in"));
		} catch (Throwable ignore) {
		}
		owner.db.putExpiresIn(expires_in);
		String refreshToken = values.getString("refresh_token");
		owner.db.put("refresh_token", refreshToken);

		// The token is set before notifyAuthorized so that an action run after authorization
		// already sends it.
		owner.api.setAccessToken(accessToken);

		SohuWeibo.notifyAuthorized(owner);
	}

	/**
	 * 授权发生错误的时候调用
	 * 
	 * @param t
	 *            相关错误的信息
	 */
	@Override
	public final void onError(Throwable t) {
		if (owner.listener != null) {
			owner.listener.onError(owner, 1, t);
		}
	}

}
