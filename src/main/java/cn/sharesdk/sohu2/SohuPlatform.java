/*
 * Fits the Sohu API into the framework's Platform lifecycle. App key, secret and redirect URI are
 * read from local or network developer info. They are copied into the shared SohuApi when
 * authorization starts, or in checkAuthorize when a stored token is still valid; in the latter
 * case the stored token is loaded too. Sharing becomes a bookmark add, and custom requests and
 * user info go through the same api object. Each result is reported to the listener according to
 * the numeric "status" field of the parsed response. Friend list, timeline and follow requests are
 * answered with a cancel.
 */
package cn.sharesdk.sohu2;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareParams;
import cn.sharesdk.framework.buffer.JsonConverter;
import cn.sharesdk.framework.record.data.ShareRecord;

import java.util.HashMap;

public class SohuPlatform extends Platform {

	public static final String PLATFORM_NAME = SohuPlatform.class.getSimpleName();

	private String appKey;
	private String appSecret;
	private String redirectUri;
    /**
     * Holds credentials and the access token between calls; package access lets SohuAuthListener
     * set the token after authorization.
     */
    SohuApi api = new SohuApi(this);

	/** 供授权回调在授权成功后调用 */
	static void afterAuthorize(SohuPlatform platform) {
		platform.afterAuthorize(1, null);
	}

	@Override
	protected final ShareRecord toShareRecord(ShareParams shareParams, HashMap response) {
		SohuShareParams params = (SohuShareParams) shareParams;
		ShareRecord shareResult = new ShareRecord();
		shareResult.text = params.text;
		if (response != null) {
            shareResult.id = String.valueOf(response.get("id"));
            String url = (String) response.get("original_pic");
            if (url != null && url.length() > 0) {
            	shareResult.imageUrls.add(url);
            }
			shareResult.response = response;
		}
		
		return shareResult;
	}

	@Override
	protected final void initDevInfo() {
		appKey = getDevInfo("AppKey");
		appSecret = getDevInfo("AppSecret");
		redirectUri = getDevInfo("RedirectUri");
	}

	@Override
	protected final void followFriend(String account) {
		if (listener != null) {
			listener.onCancel(this, 6);
		}
	}

	@Override
	protected final void doShare(ShareParams shareParams) {
		SohuShareParams ssp;
    	
    	// Parameters of another type are wrapped; the shared page address becomes bookmarkUrl.
    	if (!(shareParams instanceof SohuShareParams)) {
    		ssp = new SohuShareParams(shareParams);
    	} else {
    		ssp = (SohuShareParams)shareParams;
    	}
    	
    	// Without a bookmark URL, the share fails with an error before any request is made.
    	if (TextUtils.isEmpty(ssp.bookmarkUrl)) {
    		if (listener != null) {
    			listener.onError(this, 9, new Throwable("add bookmark url should not be empty or null!"));
    		}
    	} else {
    		HashMap result = api.addBookmark(ssp.bookmarkUrl,ssp.text);
        	
        	if (result == null || result.size() <= 0) {
        		if (listener != null) {
        			listener.onError(this, 9, new Throwable("response is null"));
        		}
        		return;
        	}
        	
        	// Only status 60000 counts as success here. A missing status throws
        	// NullPointerException at toString, and a non-numeric one throws
        	// NumberFormatException; neither is caught in this method.
        	if (Integer.parseInt(result.get("status").toString()) == 60000) {
        		// The listener then receives the params that were actually sent, including a
        		// wrapped copy made above.
        		result.put("ShareParams", ssp);
        		if (listener != null) {
        			listener.onComplete(this, 9, result);
        		}
        	} else {
        		if (listener != null) {
        			String ss = new JsonConverter().toJson(result);
        			listener.onError(this, 9, new Throwable(ss));
        		}
        	}
    	}
	}

	@Override
	protected final void doCustomRequest(String url,
			String httpMethod, int action, HashMap params,
			HashMap extParams) {
		HashMap resultMap = null;
		try {
			// Exceptions thrown from requestApi, such as the key cast, are reported as errors with
			// the caller's action code.
			resultMap = api.requestApi(httpMethod,url,params);
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(this, action, t);
			}
			return;
		}

		if (resultMap == null || resultMap.size() <= 0) {
			if (listener != null) {
				listener.onError(this, action, new Throwable("response is null"));
			}
			return;
		}

		int statusCode = Integer.parseInt(resultMap.get("status").toString());
		
		// Statuses 30000, 40000 and 60000 are all treated as success, so a response with status
		// "40000" goes to onComplete. Any other status sends the whole response, as JSON, as the
		// error message.
		switch (statusCode) {
		case 30000:
		case 40000:
		case 60000:
			if (listener != null) {
				listener.onComplete(this, action, resultMap);
			}
			break;
		default:
			if (listener != null) {
				String ss = new JsonConverter().toJson(resultMap);
				listener.onError(this, action, new Throwable(ss));
			}
			break;
		}
	}

	@Override
	protected final void doAuthorize(String[] permissions) {
		// Credentials and redirect URI are copied into api before authorization starts, so
		// getAuthorizeUrl builds from the current dev info.
		api.setClientCredentials(appKey, appSecret);
		api.setRedirectUri(redirectUri);
        api.checkInternetAndAuthorize(new SohuAuthListener(this));
	}

	@Override
	protected final boolean checkAuthorize(int action, Object uiCallback) {
		// If the saved token is valid, api is restored from the db and the call proceeds (true).
		// Otherwise authorization starts with the pending action and callback, and false tells the
		// caller to wait.
		if (isAuthValid()) {
            api.setClientCredentials(appKey, appSecret);
            api.setRedirectUri(redirectUri);
            String token = db.getToken();
            api.setAccessToken(token);
            return true;
        }
        else {
        	innerAuthorize(action, uiCallback);
        	return false;
        }
	}

	@Override
	public final int getPlatformId() {
		return 28;
	}

	@Override
	protected final void getFriendList(int count, int page,
			String account) {
		if (listener != null) {
			listener.onCancel(this, 2);
		}
		
	}

	@Override
	protected final void doUserInfo(String userId) {
		HashMap userInfoResult = null;
		// Only a null userId triggers a fetch, and that fetch returns the token owner's profile.
		if(userId == null) {
			userInfoResult = api.fetchBasicInfo();
		}
		
		if (userInfoResult == null || userInfoResult.size() <= 0) {
			if (listener != null) {
				listener.onError(this, 8, new Throwable("response is null"));
			}
			return;
		}
		
		int stateCode = Integer.parseInt(userInfoResult.get("status").toString());
		
		// Unlike doCustomRequest, only status 30000 counts as success here.
		switch (stateCode) {
		case 30000:
			cn.sharesdk.framework.buffer.Logger.log("%s get user infor response %s", PLATFORM_NAME,
					userInfoResult);
			if(userId == null) {
    	    	// Copies open_id, home_url, icon and nick from the "data" map into the db. If any
    	    	// of them is missing, its toString throws NullPointerException. The listener then
    	    	// gets the inner data map, not the wrapper.
    	    	HashMap hash=  (HashMap) userInfoResult.get("data");
				cn.sharesdk.framework.buffer.Logger.log("home_url", String.valueOf(hash.get("home_url").toString()));
    	    	cn.sharesdk.framework.buffer.Logger.log("icon", String.valueOf(hash.get("icon").toString()));
    	    	cn.sharesdk.framework.buffer.Logger.logWarn("nick", String.valueOf(hash.get("nick").toString()));
    	    	db.putUserId(hash.get("open_id").toString());
    	    	db.put("snsUserUrl", hash.get("home_url").toString());
    	    	db.put("icon", hash.get("icon").toString());
    	    	db.put("nickname", hash.get("nick").toString());
    	    	userInfoResult = hash;
    	    }
			if (listener != null) {
				listener.onComplete(this, 8, userInfoResult);
			}
			break;

		default:
			if (listener != null) {
				String ss = new JsonConverter().toJson(userInfoResult);
				listener.onError(this, 8, new Throwable(ss));
			}
			break;
		}
	}
	
	@Override
	public final String getName() {
		return PLATFORM_NAME;
	}

	@Override
	protected final void initNetworkDevInfo() {
		// Reads the same three values as initDevInfo, but under the server-side key names.
		appKey = getNetworkDevInfo("consumer_key", "AppKey");
		appSecret = getNetworkDevInfo("consumer_secret", "AppSecret");
		redirectUri = getNetworkDevInfo("callback_uri", "RedirectUri");

	}

	@Override
	protected final void getTimeLine(int count, int page,
			String account) {
		if (listener != null) {
			listener.onCancel(this, 7);
		}
		
	}
	
}
