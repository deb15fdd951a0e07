/*
 * Receives the outcome of web authorization for one SohuPlatform. Cancel and error are passed to
 * the platform's listener with action 1. On success, the token, expiry and open_id are saved in
 * the platform's db, the token is given to its api, and afterAuthorize then completes the flow.
 */
package cn.sharesdk.sohu2;

import android.os.Bundle;

final class SohuAuthListener implements cn.sharesdk.framework.authorize.AuthorizeListener {

	final SohuPlatform platform;

	SohuAuthListener(SohuPlatform p) {
        this.platform = p;
    }
	
	@Override
	public final void onCancel() {
		if (platform.listener != null) {
        	platform.listener.onCancel(platform, 1);
        }
		
	}

	@Override
	public final void onComplete(Bundle values) {
        String token = values.getString("access_token");
        platform.db.putToken(token);
        long expiresIn;
		try {
			// A missing or non-numeric expires_in is stored as 0.
			expiresIn = Long.parseLong(values.getString("expires_in"));
		} catch (Throwable t) {
			expiresIn = 0;
		}
        platform.db.putExpiresIn(expiresIn);
        platform.db.putUserId(values.getString("open_id"));
        platform.api.setAccessToken(token);
        
        SohuPlatform.afterAuthorize(platform);
		
	}

	@Override
	public final void onError(Throwable t) {
		if (platform.listener != null) {
        	platform.listener.onError(platform, 1, t);
        }
		
	}

}
