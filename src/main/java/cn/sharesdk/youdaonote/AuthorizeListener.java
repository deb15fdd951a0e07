package cn.sharesdk.youdaonote;

import android.os.Bundle;

import cn.sharesdk.framework.authorize.c;

final class AuthorizeListener implements c {
	final YoudaoNoteShare share;
	final YoudaoApiClient client;

	AuthorizeListener(YoudaoNoteShare share, YoudaoApiClient client) {
		this.share = share;
		this.client = client;
	}

	@Override
	public final void a() {
		if (share.d_3 != null) {
			share.d_3.a(share, 1);
		}
	}

	@Override
	public final void a(Bundle values) {
		// Token and secret are stored in c_3 and on the shared client before afterAuthorize, so
		// the next signed request uses the new pair.
		String tokenSecret = values.getString("oauth_token_secret");
		String token = values.getString("oauth_token");

		share.c_3.b(token);
		share.c_3.c(tokenSecret);
		client.setAccessToken(token, tokenSecret);
		YoudaoNoteShare.afterAuthorize(share);
	}

	@Override
	public final void a(Throwable t) {
		if (share.d_3 != null) {
			share.d_3.a(share, 1, t);
		}
	}

}
