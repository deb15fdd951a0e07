/*
 * Receives the web-login result for a KaixinShare owner. onComplete saves the access token, expiry
 * and refresh token to the owner's db, hands the token to the owner's KaixinApi, and then resumes
 * the pending action through KaixinShare.afterAuthorize. Cancel and error are passed to the
 * owner's listener only when one is set.
 */
package cn.sharesdk.kaixin;

import android.os.Bundle;

import cn.sharesdk.framework.authorize.AuthorizeListener;

final class KaixinAuthListener implements AuthorizeListener {
    final KaixinShare owner;

    KaixinAuthListener(KaixinShare owner) {

        this.owner = owner;
    }

    @Override
    public final void onCancel() {
        if (this.owner.listener != null) {
            this.owner.listener.onCancel(this.owner, 1);
        }
    }

    @Override
    public final void onComplete(Bundle values) {
        String access_token = values.getString("access_token");
        this.owner.db.putToken(access_token);
        long expires_in;
        try {
            // A missing or non-numeric expires_in is stored as 0.
            expires_in = Long.parseLong(values.getString("expires_in"));
        } catch (Throwable t) {
            expires_in = 0;
        }

        this.owner.db.putExpiresIn(expires_in);
        String refresh_token = values.getString("refresh_token");
        this.owner.db.put("refresh_token", refresh_token);
        this.owner.api.setAccessToken(access_token);
        KaixinShare.afterAuthorize(this.owner);
    }

    @Override
    public final void onError(Throwable t) {
        if (this.owner.listener != null) {
            this.owner.listener.onError(this.owner, 1, t);
        }
    }
}
