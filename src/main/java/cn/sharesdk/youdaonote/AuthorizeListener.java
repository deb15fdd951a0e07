package cn.sharesdk.youdaonote;

import android.os.Bundle;

final class AuthorizeListener implements cn.sharesdk.framework.authorize.AuthorizeListener {
	final YoudaoNoteShare share;
	final YoudaoApiClient client;

	AuthorizeListener(YoudaoNoteShare share, YoudaoApiClient client) {
		this.share = share;
		this.client = client;
	}

	@Override
	public final void onCancel() {
		if (share.listener != null) {
			share.listener.onCancel(share, 1);
		}
	}

	@Override
	public final void onComplete(Bundle values) {
		// Token and secret are stored in db and on the shared client before afterAuthorize, so
		// the next signed request uses the new pair.
		String tokenSecret = values.getString("oauth_token_secret");
		String token = values.getString("oauth_token");

		share.db.putToken(token);
		share.db.putTokenSecret(tokenSecret);
		client.setAccessToken(token, tokenSecret);
		YoudaoNoteShare.afterAuthorize(share);
	}

	@Override
	public final void onError(Throwable t) {
		if (share.listener != null) {
			share.listener.onError(share, 1, t);
		}
	}

}
