/*
 * Connects a Sohu platform to the Sohu OAuth2 and REST endpoints. The platform first calls
 * setClientCredentials and setRedirectUri, then authorization starts, and getAuthorizeUrl builds
 * an implicit-grant URL from those values. SohuWebViewClient watches for the redirect, and the
 * access token it yields is passed back through setAccessToken. Every API call then adds that
 * token as an access_token parameter; if setAccessToken was never called, the pair carries a null
 * value. Each call returns the JSON response parsed into a HashMap, or null when the call failed
 * or the body was empty.
 */
package cn.sharesdk.sohu2;

import android.content.pm.PackageManager;

import cn.sharesdk.framework.OAuthBase;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;
import cn.sharesdk.framework.buffer.JsonConverter;
import cn.sharesdk.framework.network.HttpHelper;
import cn.sharesdk.framework.network.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SohuApi extends OAuthBase{
	/**
	 * Shared helper used by addBookmark and fetchBasicInfo, which also pass the API path and
	 * platform type; requestApi creates its own NetworkHelper instead.
	 */
	private HttpHelper httpHelper = HttpHelper.getInstance();
	/**
	 * Set after authorization by SohuAuthListener or by SohuPlatform.checkAuthorize, and read by
	 * every request method.
	 */
	private String accessToken;
	private String clientId;
	private String clientSecret;
	private String redirectUri;

	protected SohuApi(Platform platform) {
		super(platform);
	}
	
	@Override
	public final AuthorizeWebviewClient getAuthorizeWebviewClient(AuthorizeActivity authPage) {
		return new SohuWebViewClient(authPage);
	}

	/** 获取重定向链接 */
	@Override
	public final String getRedirectUri() {
		return redirectUri;
	}
	
	/**
	 * Returns null in four cases: httpMethod is null, it is neither GET nor POST (compared after
	 * upper-casing, so "post" works), the request throws (the error is only logged), or the body
	 * is empty. Otherwise the body is parsed as JSON.
	 */
	public final HashMap requestApi(String httpMethod,
			String url, HashMap params) throws UnsupportedEncodingException {
		
		if(httpMethod == null) {
			return null;
		}
		
		String response = null;
		ArrayList requestParams = new ArrayList();
		if (params != null && params.size() > 0) {
			// Keys are cast to String, and this loop is outside any try, so a non-String key
			// raises ClassCastException to the caller. A null value is sent as the text "null".
			for (Map.Entry<?, ?> entry : (Set<Map.Entry<?, ?>>) params.entrySet()) {
				// The HTTP helper form-encodes each value as UTF-8.
				String value = String.valueOf(entry.getValue());
				requestParams.add(new NameValuePair((String) entry.getKey(), value));
			}
		}
		// Added after the caller's pairs, so a caller-supplied access_token key ends up in the
		// list twice.
		requestParams.add(new NameValuePair("access_token", accessToken));
		
		if ("GET".equals(httpMethod.toUpperCase())) {
			try {
				response = new cn.sharesdk.framework.network.NetworkHelper().requestGet(url,requestParams,null);
			} catch (Throwable t) {
				cn.sharesdk.framework.buffer.Logger.logError(t);
			}
		} else if("POST".equals(httpMethod.toUpperCase())) {
            try {
				response = new cn.sharesdk.framework.network.NetworkHelper().requestPost(url, requestParams, null, null);
			} catch (Throwable t) {
				cn.sharesdk.framework.buffer.Logger.logError(t);
			}
		}
		
		
		HashMap resultMap = null;
		if (response != null && response.length() > 0) {
			resultMap = new JsonConverter().fromJson(response);
		}

		return resultMap;
	}

	

	public final void checkInternetAndAuthorize(cn.sharesdk.framework.authorize.AuthorizeListener listener) {
		// Without INTERNET permission the listener gets an error and startAuthorize is not called.
		int permission = platform.getContext().checkCallingOrSelfPermission("android.permission.INTERNET");
        if(permission == PackageManager.PERMISSION_GRANTED) {
            startAuthorize(listener);
        }
        else {
            Throwable t = new Throwable("application does not have the permission to connect the internet");
            listener.onError(t);
        }
	}
	
	public final void setRedirectUri(String redUri) {
		redirectUri = redUri;
	}
	
	public final void setClientCredentials(String clientId, String clientSecret) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}
	

	@Override
	public final String getAuthorizeUrl() {
		StringBuffer authorizeUrl = new StringBuffer();
		authorizeUrl.append("/oauth2/authorize")
				.append("?client_id=" + clientId)
				.append("&client_secret=" + clientSecret)
				.append("&redirect_uri=" + redirectUri)
                .append("&response_type=token")
				.append("&scope=open_bookmark_write|open_bookmark_read|open_content_read|open_content_write");
		// The authorize call is recorded before the URL is returned, even though no request has
		// been made yet.
		cn.sharesdk.framework.Statistics.recordApi("/oauth2/authorize", getPlatformType());
		return "https://api.sohu.com" + authorizeUrl.toString();
	}
	
	/**
	 * Posts url, title and token to the bookmark endpoint. Any Throwable is logged and null is
	 * returned, so callers cannot tell a failure from an empty response.
	 */
	public final HashMap addBookmark(String linkUrl,String text){
		
		HashMap resultMap = null;
		try {
			ArrayList params = new ArrayList();
			params.add(new NameValuePair("url", linkUrl));
			params.add(new NameValuePair("title",text));
			params.add(new NameValuePair("access_token",accessToken));
			String response = httpHelper.httpPost("https://api.sohu.com/rest/k/prv/1/bookmark/add",
					params, null, null, "/rest/k/prv/1/bookmark/add", getPlatformType());
			if (response != null && response.length() > 0) {
				resultMap = new JsonConverter().fromJson(response);
			}
		} catch (Throwable t) {
			cn.sharesdk.framework.buffer.Logger.logError(t);
		}
		return resultMap;

	}

	public final void setAccessToken(String token) {
        accessToken = token;
    }
	
	/**
	 * Sends a GET carrying only the token, so the profile returned belongs to the token's owner;
	 * it has the same null-on-failure behavior as addBookmark.
	 */
	public final HashMap fetchBasicInfo(){
		HashMap resultMap = null;
		try {
			ArrayList params = new ArrayList();
			params.add(new NameValuePair("access_token",accessToken));
			String response = httpHelper.httpGet("https://api.sohu.com/rest/i/prv/1/user/get-basic-info",
					params, null, "/rest/i/prv/1/user/get-basic-info", getPlatformType());
			if (response != null && response.length() > 0) {
				resultMap = new JsonConverter().fromJson(response);
			}
		} catch (Throwable t) {
			cn.sharesdk.framework.buffer.Logger.logError(t);
		}
		return resultMap;
	
	}
	
	
}
