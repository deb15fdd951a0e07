package cn.sharesdk.evernote;

import android.os.Bundle;

import cn.sharesdk.framework.authorize.AuthorizeListener;

/** 执行认证操作 */
final class AuthorizeAdapter implements AuthorizeListener {
	final EvernoteShare share;

	AuthorizeAdapter(EvernoteShare share) {
		this.share = share;
	}

	@Override
	public final void onComplete(Bundle values) {
		share.db.putToken(values.getString("token"));
		share.db.putTokenSecret(values.getString("secret"));
		// expires is an absolute time in milliseconds and is stored as the seconds remaining from
		// now. A value of 0 or a missing value leaves the expiry unset.
		long expires = values.getLong("expires");
		if (expires > 0) {
			share.db.putExpiresIn((expires - System.currentTimeMillis()) / 1000);
		}
		// A missing userId reads as 0 and is stored as "0".
		share.db.putUserId(String.valueOf(values.getInt("userId")));
		share.db.put("notestoreUrl", values.getString("noteStoreUrl"));
		share.db
				.put("webApiUrlPrefix", values.getString("webApiUrlPrefix"));

		// Authorization continues only after all token fields are stored.
		EvernoteShare.afterAuthorize(share);
	}

	@Override
	public final void onError(Throwable t) {
		if (share.listener != null) {
			share.listener.onError(share, 1, t);
		}
	}

	@Override
	public final void onCancel() {
		if (share.listener != null) {
			share.listener.onCancel(share, 1);
		}
	}
}
