package cn.sharesdk.sohu2;

import android.os.Bundle;

final class SohuAuthListener implements cn.sharesdk.framework.authorize.c {

	final SohuPlatform platform;

	SohuAuthListener(SohuPlatform p) {
        this.platform = p;
    }
	
	@Override
	public final void a() {
		if (platform.d_3 != null) {
        	platform.d_3.a(platform, 1);
        }
		
	}

	@Override
	public final void a(Bundle values) {
        String token = values.getString("access_token");
        platform.c_3.b(token);
        long expiresIn;
		try {
			// A missing or non-numeric expires_in is stored as 0.
			expiresIn = Long.parseLong(values.getString("expires_in"));
		} catch (Throwable t) {
			expiresIn = 0;
		}
        platform.c_3.a(expiresIn);
        platform.c_3.d(values.getString("open_id"));
        // The token is set on the api before afterAuthorize, so calls made from that callback
        // carry it.
        platform.api.setAccessToken(token);
        
        SohuPlatform.afterAuthorize(platform);
		
	}

	@Override
	public final void a(Throwable t) {
		if (platform.d_3 != null) {
        	platform.d_3.a(platform, 1, t);
        }
		
	}

}
