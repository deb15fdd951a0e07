package cn.sharesdk.sohu2;

import android.text.TextUtils;

import cn.sharesdk.framework.b.b.g;
import cn.sharesdk.framework.b_2;
import cn.sharesdk.framework.buffer.f;
import cn.sharesdk.framework.c_2;

import java.util.HashMap;

public class SohuPlatform extends b_2 {

	public static final String LOG_TAG = SohuPlatform.class.getSimpleName();

	private String appKey;
	private String appSecret;
	private String redirectUri;
    SohuApi api;

	/** 供授权回调在授权成功后调用 */
	static void afterAuthorize(SohuPlatform platform) {
		platform.c(1, null);
	}

	@Override
	protected final g a(c_2 shareParams, HashMap response) {
		SohuShareParams params = (SohuShareParams) shareParams;
		g shareResult = new g();
		shareResult.b = params.f;
		if (response != null) {
            // A missing id becomes the text "null", not a null reference.
            shareResult.a = String.valueOf(response.get("id"));
            String url = String.valueOf(response.get("original_pic"));
            if (url != null && url.length() > 0) {
            	shareResult.d.add(url);
            }
			shareResult.g = response;
		}
		
		return shareResult;
	}

	@Override
	protected final void a() {
		appKey = c("AppKey");
		appSecret = c("AppSecret");
		redirectUri = c("RedirectUri");
	}

	@Override
	protected final void a(String data) {
		if (d_3 != null) {
			d_3.a(this, 6);
		}
	}

	@Override
	protected final void a(c_2 shareParams) {
		SohuShareParams ssp;
    	
    	// Parameters of another type are wrapped, but the copy leaves bookmarkUrl null, so they
    	// end in the empty-url error below.
    	if (!(shareParams instanceof SohuShareParams)) {
    		ssp = new SohuShareParams(shareParams);
    	} else {
    		ssp = (SohuShareParams)shareParams;
    	}
    	
    	if (TextUtils.isEmpty(ssp.bookmarkUrl)) {
    		if (d_3 != null) {
    			d_3.a(this, 9, new Throwable("add bookmark url should not be empty or null!"));
    		}
    	} else {
    		HashMap result = api.addBookmark(ssp.bookmarkUrl,ssp.f);
        	
        	if (result == null || result.size() <= 0) {
        		if (d_3 != null) {
        			d_3.a(this, 9, new Throwable("response is null"));
        		}
        		return;
        	}
        	
        	// Only status 60000 counts as success here. Every outcome of this method, success or
        	// failure, is reported under action 9.
        	if (Integer.parseInt(result.get("status").toString()) == 60000) {
        		// The share parameters travel to the listener inside the result map.
        		result.put("ShareParams", ssp);
        		if (d_3 != null) {
        			d_3.a(this, 9, result);
        		}
        	} else {
        		if (d_3 != null) {
        			String ss = new f().a(result);
        			d_3.a(this, 9, new Throwable(ss));
        		}
        	}
    	}
	}

	@Override
	protected final void a(String httpMethod,
			String url, int action, HashMap params,
			HashMap extParams) {
		HashMap resultMap = null;
		try {
			resultMap = api.requestApi(httpMethod,url,params);
		} catch (Throwable t) {
			if (d_3 != null) {
				d_3.a(this, action, t);
			}
			return;
		}

		if (resultMap == null || resultMap.size() <= 0) {
			if (d_3 != null) {
				d_3.a(this, action, new Throwable("response is null"));
			}
			return;
		}

		int statusCode = Integer.parseInt(resultMap.get("status").toString());
		
		// These three status values are passed on as results. Any other is reported as an error
		// carrying the serialized response.
		switch (statusCode) {
		case 30000:
		case 40000:
		case 60000:
			if (d_3 != null) {
				d_3.a(this, action, resultMap);
			}
			break;
		default:
			if (d_3 != null) {
				String ss = new f().a(resultMap);
				d_3.a(this, action, new Throwable(ss));
			}
			break;
		}
	}

	@Override
	protected final void a(String[] permissions) {
		api.setClientCredentials(appKey, appSecret);
		api.setRedirectUri(redirectUri);
        SohuAuthListener sohuAuthLinstener = new SohuAuthListener(this);
        api.checkInternetAndAuthorize(sohuAuthLinstener);
	}

	@Override
	protected final boolean a(int action, Object uiCallback) {
		// The api holds credentials and token only in its own fields, so they are set again before
		// each call.
		if (i()) {
            api.setClientCredentials(appKey, appSecret);
            api.setRedirectUri(redirectUri);
            String token = c_3.a();
            api.setAccessToken(token);
            return true;
        }
        else {
        	b(action, uiCallback);
        	return false;
        }
	}

	@Override
	public final int b() {
		return 28;
	}

	@Override
	protected final void b(int action, int status,
			String errorString) {
		if (d_3 != null) {
			d_3.a(this, 2);
		}
		
	}

	@Override
	protected final void b(String userId) {
		HashMap userInfoResult = null;
		// Only the authorized user's own info is fetched. A non-null userId leaves the result null
		// and ends in the error below.
		if(userId == null) {
			userInfoResult = api.fetchBasicInfo();
		}
		
		if (userInfoResult == null || userInfoResult.size() <= 0) {
			if (d_3 != null) {
				d_3.a(this, 8, new Throwable("response is null"));
			}
			return;
		}
		
		int stateCode = Integer.parseInt(userInfoResult.get("status").toString());
		
		switch (stateCode) {
		case 30000:
			cn.sharesdk.framework.c.g.b("%s get user infor response %s", LOG_TAG,
					userInfoResult);
			if(userId == null) {
    	    	// The data map must carry home_url, icon, nick and open_id. A missing key throws
    	    	// NullPointerException out of this method.
    	    	HashMap hash=  (HashMap) userInfoResult.get("data");
				cn.sharesdk.framework.c.g.b("home_url", String.valueOf(hash.get("home_url").toString()));
    	    	cn.sharesdk.framework.c.g.b("icon", String.valueOf(hash.get("icon").toString()));
    	    	cn.sharesdk.framework.c.g.c("nick", String.valueOf(hash.get("nick").toString()));
    	    	c_3.d(hash.get("open_id").toString());
    	    	c_3.a("snsUserUrl", hash.get("home_url").toString());
    	    	c_3.a("icon", hash.get("icon").toString());
    	    	c_3.a("nickname", hash.get("nick").toString());
    	    	// The listener receives the inner data map, not the whole response.
    	    	userInfoResult = hash;
    	    }
			if (d_3 != null) {
				d_3.a(this, 8, userInfoResult);
			}
			break;

		default:
			if (d_3 != null) {
				String ss = new f().a(userInfoResult);
				d_3.a(this, 8, new Throwable(ss));
			}
			break;
		}
	}
	
	@Override
	public final String c() {
		return LOG_TAG;
	}

	@Override
	protected final void d() {
		appKey = b("consumer_key", "AppKey");
		appSecret = b("consumer_secret", "AppSecret");
		redirectUri = b("callback_uri", "RedirectUri");

	}

	@Override
	protected final void a(int action, int errorNo,
			String errorMsg) {
		if (d_3 != null) {
			d_3.a(this, 7);
		}
		
	}
	
}
