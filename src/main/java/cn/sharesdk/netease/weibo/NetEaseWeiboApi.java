/*
 * Wraps the NetEase Weibo HTTP API behind one process-wide instance that keeps the client id,
 * redirect URI and access token set by the platform. authorize checks the INTERNET permission and
 * then starts the framework's browser flow, which uses getAuthorizeUrl and watches the page with
 * AuthorizeWebViewClient. Request methods send the token as an OAuth2 Authorization header and
 * parse the JSON reply into a map. They return null when the body is empty or any step throws,
 * after logging the error.
 */
package cn.sharesdk.netease.weibo;

import android.content.pm.PackageManager;

import cn.sharesdk.framework.OAuthBase;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Statistics;
import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;
import cn.sharesdk.framework.network.HttpHelper;
import cn.sharesdk.framework.network.NameValuePair;
import cn.sharesdk.framework.buffer.JsonConverter;
import cn.sharesdk.framework.buffer.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class NetEaseWeiboApi extends OAuthBase {
	/**
	 * Created on the first getInstance call; the Platform passed on later calls is ignored, so
	 * every caller shares this object's token and settings.
	 */
	private static NetEaseWeiboApi instance;
	private String clientId;
	private String redirectUri;
	private String accessToken;
	private final String authorizeUrl = "oauth2/authorize";
	private HttpHelper httpClient;
	
	private NetEaseWeiboApi(Platform platform) {
		super(platform);
		httpClient = HttpHelper.getInstance();
	}
	
	/** 获取网易微博API实例 */
	public static NetEaseWeiboApi getInstance(Platform platform) {
		if(instance == null){
			instance = new NetEaseWeiboApi(platform);
		}
		return instance;
	}
	
	/** 获取授权页面资源初化WebView */
	@Override
	public final AuthorizeWebviewClient getAuthorizeWebviewClient(AuthorizeActivity authHelper) {	
		return new AuthorizeWebViewClient(authHelper);
	}

	@Override
	public final String getAuthorizeUrl() {
		StringBuffer uri = new StringBuffer();
		uri.append("https://api.t.163.com/"+authorizeUrl+"?");
		uri.append("&client_id="+ clientId);
		uri.append("&redirect_uri=" + redirectUri);
		// response_type=token asks for the token in the redirect fragment, which
		// AuthorizeWebViewClient parses.
		uri.append("&response_type=token");
		uri.append("&display=mobile");
		
		// Records the authorize path in statistics each time the URL is built.
		Statistics.recordApi(authorizeUrl, getPlatformType());
		
		return uri.toString();
	}
	
	/** 验证用户并获取访问资源 */
	public final void authorize(AuthorizeListener listener) {
		boolean permission_INTERNET = (PackageManager.PERMISSION_GRANTED ==
				platform.getContext().checkCallingOrSelfPermission(android.Manifest.permission.INTERNET));
		// Without INTERNET permission, the listener gets onError and no authorization page is
		// started.
		if (!permission_INTERNET) {
			listener.onError(new Throwable("application does not have the permission to connect the internet"));
			return;
		}
		startAuthorize(listener);
	}
	
	@Override
	public final String getRedirectUri() {
		return redirectUri;
	}
	
	/** 设置应用的标识 */
	public final void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	/** 设置回调地址 */
	public final void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}
	
	/** 设置访问API的令牌 */
	public final void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	/** 获取用户信息 
	 * @param screenName 用户名
	 * @return {@link HashMap }*/
	public final HashMap<String, Object> showUser(String screenName) {
		try {
			String statuses_url = "users/show.json";
			String url = "https://api.t.163.com/"+statuses_url;
			// request header fields
			ArrayList<NameValuePair> headerMaps = new ArrayList<NameValuePair>();
			headerMaps.add(new NameValuePair("Authorization", "OAuth2 " + accessToken));
			// get parameters as a list
			ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
			// The token is sent both in the header and as an access_token query parameter.
			paramList.add(new NameValuePair("access_token", accessToken));
			paramList.add(new NameValuePair("screen_name", screenName));
			String resp = httpClient.httpGet(url, paramList, headerMaps, statuses_url, getPlatformType());
			if (resp != null && resp.length() > 0) {
				return new JsonConverter().fromJson(resp);
			}
		} catch (Throwable e) {
			Logger.logError(e);
		}
		return null;
	}
	
	/** 获得当前登录用户的信息 
	 * @return {@link HashMap }*/
	public final HashMap<String, Object> verifyCredentials() {
		try {
			String statuses_url = "account/verify_credentials.json";
			String url = "https://api.t.163.com/"+statuses_url;
			// request header fields
			ArrayList<NameValuePair> headerMaps = new ArrayList<NameValuePair>();
			headerMaps.add(new NameValuePair("Authorization", "OAuth2 " + accessToken));
			// No query parameters are sent; the header alone identifies the user.
			String resp = httpClient.httpGet(url, null, headerMaps, statuses_url, getPlatformType());
			if (resp != null && resp.length() > 0) {
				return new JsonConverter().fromJson(resp);
			}
		} catch (Throwable e) {
			Logger.logError(e);
		}
		return null;
	}

	protected final HashMap<String, Object> request(String path, String method, HashMap<String, Object> params, HashMap<String, String> files) {
		// A null method returns null without sending a request. A method other than GET or POST,
		// in any letter case, leaves strResp null, and fromJson receives that null.
		if (method != null) {
			ArrayList<NameValuePair> paramList = null;
			if (params != null && params.size() > 0) {
				paramList = new ArrayList<NameValuePair>();
				for (Map.Entry<String, Object> p : params.entrySet()) {
					// Values are turned into strings by concatenation, so a null value becomes
					// "null".
					paramList.add(new NameValuePair(p.getKey(), "" + p.getValue()));
				}
			}
			
			NameValuePair httpParamFile = null;
			if (files != null && files.size() > 0) {
				for (Map.Entry<String, String> p : files.entrySet()) {
					httpParamFile = new NameValuePair(p.getKey(), p.getValue());
				}
			}
			try {
				String strResp = null;
				ArrayList<NameValuePair> fixedHeaderMap = new ArrayList<NameValuePair>();
				fixedHeaderMap.add(new NameValuePair("Authorization", "OAuth2 " + accessToken));
				// The method comparison ignores case, e.g. "post" selects requestPost. The path is
				// passed unchanged, without the API host prefix that the other methods add.
				if ("GET".equals(method.toUpperCase())) {
					strResp = httpClient.requestGet(path, paramList, fixedHeaderMap);
				} else if ("POST".equals(method.toUpperCase())) {
					strResp = httpClient.requestPost(path, paramList, httpParamFile, fixedHeaderMap);
				}
				return new JsonConverter().fromJson(strResp);
			} catch (Throwable e) {
				Logger.logError(e);
			}
		}
		return null;
	}

	/** 发布一条微博和一张指定图片
	 * @param status 要更新的微博信息
	 * @param imageFile 要发送的图片
	 * @return {@link HashMap} */
	public final HashMap<String, Object> updateStatusWithImage(String status, String imageFile) {
		try {
			// request header fields
			ArrayList<NameValuePair> headerMaps = new ArrayList<NameValuePair>();
			headerMaps.add(new NameValuePair("Authorization", "OAuth2 " + accessToken));
			// The image is sent as a file part named pic, with no other form fields.
			NameValuePair httpParam = new NameValuePair("pic", imageFile);
			
			String uploadUrl = "statuses/upload.json";
			String uri = "https://api.t.163.com/"+uploadUrl;
			String strResp = httpClient.httpPost(uri, null, httpParam, headerMaps, uploadUrl, getPlatformType());
			if (strResp != null && strResp.length() > 0) {
				JsonConverter parser = new JsonConverter();
				HashMap<String, Object> resp = parser.fromJson(strResp);
				// A reply without upload_image_url ends in null rather than posting the text
				// alone. With it, the status becomes the image URL, a space, then the text, e.g.
				// URL u and text "hi" post "u hi".
				String imageUrl = (String)resp.get("upload_image_url");
				if (imageUrl != null) {
					status = imageUrl + " " + status;
					return updateStatus(status);
				}
			}
		} catch (Throwable e) {
			Logger.logError(e);
		}
		return null;
	}

	/** 发布一条新微博
	 * @param status 要更新的微博信息
	 * @return {@link HashMap} */
	public final HashMap<String, Object> updateStatus(String status) {
		try {
			String statusUrl = "statuses/update.json";
			String uri = "https://api.t.163.com/"+statusUrl;
			// values
			ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
			// The status text is the only form field.
			paramList.add(new NameValuePair("status", status));
			// request header fields
			ArrayList<NameValuePair> headerMaps = new ArrayList<NameValuePair>();
			headerMaps.add(new NameValuePair("Authorization", "OAuth2 " + accessToken));
			String strResp = httpClient.httpPost(uri, paramList, null, headerMaps, statusUrl, getPlatformType());
			if (strResp != null && strResp.length() > 0) {
				return new JsonConverter().fromJson(strResp);
			}
		} catch (Throwable e) {
			Logger.logError(e);
		}
		return null;
	}

}
