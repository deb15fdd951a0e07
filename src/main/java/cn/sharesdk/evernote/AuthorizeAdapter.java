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
	public final void onComplete(Bundle arg0) {
		share.db.putToken(arg0.getString("token"));
		share.db.putTokenSecret(arg0.getString("secret"));
		// expires is an absolute time in milliseconds and is stored as the seconds remaining from
		// now. A value of 0 or a missing value leaves the expiry unset.
		long expires = arg0.getLong("expires");
		if (expires > 0) {
			share.db.putExpiresIn((expires - System.currentTimeMillis()) / 1000);
		}
		// A missing userId reads as 0 and is stored as "0".
		share.db.putUserId(String.valueOf(arg0.getInt("userId")));
		share.db.put("notestoreUrl", arg0.getString("noteStoreUrl"));
		share.db
				.put("webApiUrlPrefix", arg0.getString("webApiUrlPrefix"));

		// Authorization continues only after all token fields are stored.
		EvernoteShare.afterAuthorize(share);
	}

	@Override
	public final void onError(Throwable arg0) {
		if (share.listener != null) {
			share.listener.onError(share, 1, arg0);
		}
	}

	@Override
	public final void onCancel() {
		if (share.listener != null) {
			share.listener.onCancel(share, 1);
		}
	}
}
