/*
 * Wraps the Renren HTTP endpoints behind one shared instance: authorization setup, feed
 * publishing, photo upload, user lookup, token and session-key requests, and generic calls. The
 * app keys, scopes and access token are mutable fields of that instance. setAppKeys must run
 * before authorizeInternal or the key check fails, and setAccessToken must run before any call
 * that sends the Bearer header, since each header reads the current field. The map-returning calls
 * parse JSON into a HashMap and return null for a null or empty reply.
 */
package cn.sharesdk.renren;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.sharesdk.framework.OAuthBase;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Statistics;
import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;
import cn.sharesdk.framework.authorize.SSOProcessor;
import cn.sharesdk.framework.buffer.JsonConverter;
import cn.sharesdk.framework.buffer.Logger;
import cn.sharesdk.framework.network.HttpHelper;
import cn.sharesdk.framework.network.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** 人人网执行的API方法 */
public final class RenrenApi extends OAuthBase {
	/**
	 * Created by the first getInstance call and reused afterwards, so the platform passed on that
	 * first call is the one this object keeps.
	 */
	private static RenrenApi instance;
	private static final String[] DEFAULT_SCOPES = { 
			"read_user_blog", "read_user_photo", 
			"read_user_status", "read_user_album",
			"read_user_comment", "read_user_share", 
			"read_user_feed", "publish_blog", 
			"publish_share", "send_notification", 
			"photo_upload", "status_update", 
			"create_album", "publish_comment", 
			"publish_feed" };

	/**
	 * Null means DEFAULT_SCOPES is used in both the SSO request and the authorize URL.
	 */
	private String[] scopes;

	private HttpHelper httpClient;
	private String apiKey;

	private String secretKey;

	/**
	 * Read by the feed, upload, user and generic calls for their Bearer header; before
	 * setAccessToken the header reads "Bearer null".
	 */
	private String accessToken;

	private RenrenApi(Platform platform) {
		super(platform);
		httpClient = HttpHelper.getInstance();
	}

	/**
	 * Later calls return the existing instance and ignore their platform argument.
	 */
	public static RenrenApi getInstance(Platform platform) {
		if (instance == null) {
			instance = new RenrenApi(platform);
		}
		return instance;
	}

	/**
	 * Without SSO the caller's listener is used directly; with SSO it is first wrapped in
	 * AuthCallbackWrapper. Both paths go through authorizeInternal.
	 */
	public final void authorize(AuthorizeListener listener, boolean ssoEnable) {
		// 检测是否启动SSO
		if (!ssoEnable) {
			authorizeInternal(listener);
		} else {
			authorizeInternal(new AuthCallbackWrapper(this, listener));
		}
	}

	/**
	 * 人人网平台authorize所执行的方法
	 *
	 */
	final void authorizeInternal(AuthorizeListener listener) {
		// 检测apiKey和secretKey是否为空
		try {
			// A missing key is reported through listener.onError as a NullPointerException, and
			// authorization stops before the permission check.
			if (apiKey == null) {
				throw new NullPointerException("apiKey is null");
			}

			if (secretKey == null) {
				throw new NullPointerException("secretKey is null");
			}
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(t);
			}
			return;
		}
		// 检测是否有连接网络的权限
		int res = platform.getContext().checkCallingOrSelfPermission(
				"android.permission.INTERNET");
		// Without the INTERNET permission the listener gets an error and startAuthorize is never
		// reached.
		if (res != PackageManager.PERMISSION_GRANTED) {
			if (listener != null) {
				listener.onError(new Throwable(
						"application does not have the permission to connect the internet"));
			}
		} else {
			startAuthorize(listener);
		}
	}

	/**
	 * 授权页面的WebViewClient
	 */
	@Override
	public final AuthorizeWebviewClient getAuthorizeWebviewClient(
			AuthorizeActivity activity) {
		return new RenrenAuthWebViewClient(activity);
	}

	@Override
	public final SSOProcessor createAuthRequest(AuthorizeActivity activity) {
		RenrenAuthorizer auth = new RenrenAuthorizer(activity);
		auth.setClientId(apiKey);

		//若没有设置scopes，那么就使用默认的scopes
		String[] _scopes = scopes == null ? DEFAULT_SCOPES : scopes;
		// Scopes are joined with single spaces here, so {"a","b"} gives "a b"; getAuthorizeUrl
		// joins the same list with commas.
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (String scope : _scopes) {
			if (i++ > 0) {
				sb.append(' ');
			}
			sb.append(scope);
		}
		auth.setScope(sb.toString());

		return auth;
	}

	@Override
	public final String getRedirectUri() {
		return "http://graph.renren.com/oauth/login_success.html";
	}

	/**
	 * 人人网的发送Feed接口，对授权用户发布新鲜事信息。
	 *
	 * @param message 用户填写的分享语
	 * @param title 消息的标题
	 * @param imageUrl 图片Url
	 * @param description 消息的描述
	 * @param targetUrl 点击后跳转的目标页面
	 * @return 发布新鲜事的结果
	 */
	public final HashMap<String, Object> publishFeed(String message, String title,
			String imageUrl, String description, String targetUrl) {
		HashMap<String, Object> result = null;
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new NameValuePair("Authorization", "Bearer " + accessToken));
		// Every parameter except imageUrl is added even when it is null or empty; imageUrl is left
		// out when empty.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// 用户的分享语
		params.add(new NameValuePair("message", message));
		// 消息的标题
		params.add(new NameValuePair("title", title));
		// 消息的描述
		params.add(new NameValuePair("description", description));
		// 点击后跳转的目标页面
		params.add(new NameValuePair("targetUrl", targetUrl));
		// 图片Url
		if (!TextUtils.isEmpty(imageUrl)) {
			params.add(new NameValuePair("imageUrl", imageUrl));
		}
		String url = "https://api.renren.com" + "/v2/feed/put";
		// Nothing is caught here, so a failing post throws to the caller; doShare catches that and
		// reports onError.
		String res = httpClient.httpPost(url, params, null, headers, "/v2/feed/put",
				getPlatformType());
		if (res != null && res.length() > 0) {
			result = new JsonConverter().fromJson(res);
		}
		return result;
	}

	/**
	 * 人人网的调用Api接口
	 *
	 */
	public final HashMap<String, Object> callApi(String api, String method,
			HashMap<String, Object> source, HashMap<String, String> files) {
		HashMap<String, Object> result = null;
		String res = null;
		// A null method skips the request and returns null.
		if (method != null) {
			ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
			headers.add(new NameValuePair("Authorization", "Bearer " + accessToken));
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			//传入的参数
			if (source != null && source.size() > 0) {
				for (Map.Entry<String, Object> item : source.entrySet()) {
					// Values are converted with String.valueOf, so a null value is sent as "null".
					params.add(new NameValuePair(item.getKey(), String.valueOf(item.getValue())));
				}
			}
			NameValuePair nameValuePair = null;
			//取出的文件
			if (files != null && files.size() > 0) {
				for (Map.Entry<String, String> item : files.entrySet()) {
					// Each pass overwrites nameValuePair, so only the entry visited last is sent;
					// when several files are given, HashMap iteration order decides which one.
					nameValuePair = new NameValuePair(item.getKey(), item.getValue());
				}
			}
			try {
				// 如果提交的是GET请求
				if ("GET".equals(method.toUpperCase())) {
					res = httpClient.requestGet(api, params, headers);
				} else if ("POST".equals(method.toUpperCase())) {
					res = httpClient.requestPost(api, params, nameValuePair, headers);
				}
			} catch (Throwable t) {
				Logger.logError(t);
			}
			if (res != null && res.length() > 0) {
				result = new JsonConverter().fromJson(res);
			}
		}
		return result;
	}

	/** 设置AccessToken */
	public final void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/** 设置应用ID和密钥 */
	public final void setAppKeys(String apiKey, String secretKey) {
		this.apiKey = apiKey;
		this.secretKey = secretKey;
	}

	/**
	 * 设置人人网授权的权限列表，为null时使用默认权限
	 */
	public final void setScopes(String[] scopes) {
		this.scopes = scopes;
	}

	@Override
	public final String getAuthorizeUrl() {
		StringBuilder strBuf = new StringBuilder();
		// For apiKey "k" and scopes {"a","b"} the path is
		// "/oauth/v2/wap/authorize?client_id=k&redirect_uri=...&response_type=token&display=touch&scope=a,b",
		// and the graph host is prepended on return.
		strBuf.append("/oauth/v2/wap/authorize?");
		strBuf.append("client_id=").append(apiKey).append('&');//应用的APIKEY
		// Must stay equal to getRedirectUri.
		strBuf.append("redirect_uri=http://graph.renren.com/oauth/login_success.html&");
		strBuf.append("response_type=token&");//授权类型
		strBuf.append("display=touch&");
		strBuf.append("scope=");//使用的权限
		String[] _scopes = scopes == null ? DEFAULT_SCOPES : scopes;
		for (int i = 0; i < _scopes.length; i++) {
			if (i > 0) {
				strBuf.append(',');
			}
			strBuf.append(_scopes[i]);
		}
		String urlPath = strBuf.toString();
		// The authorize endpoint is recorded in Statistics each time the URL is built.
		Statistics.recordApi("/oauth/v2/wap/authorize", getPlatformType());
		return "https://graph.renren.com" + urlPath;
	}

	/**
	 * 用户信息接口，获取人人网用户的信息
	 *
	 * @param userId 用户的ID
	 */
	public final HashMap<String, Object> getUserInfo(String userId) {
		HashMap<String, Object> result = null;
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		// The token is sent twice, as the Bearer header and as the access_token parameter. Errors
		// from httpGet propagate to the catch in doUserInfo.
		headers.add(new NameValuePair("Authorization", "Bearer " + accessToken));
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("access_token", accessToken));
		// 用户ID
		params.add(new NameValuePair("userId", userId));
		String url="https://api.renren.com" + "/v2/user/get";
		String res = httpClient.httpGet(url, params, headers, "/v2/user/get",
				getPlatformType());
		if (res != null && res.length() > 0) {
			result = new JsonConverter().fromJson(res);
		}
		return result;
	}

	/**
	 * 人人网的上传照片接口，允许授权用户上传照片到人人网
	 *
	 */
	public final HashMap<String, Object> uploadPhoto(String file) {
		HashMap<String, Object> result = null;
		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new NameValuePair("Authorization", "Bearer " + accessToken));
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		String description = null;
		if (!TextUtils.isEmpty(description)) {
			params.add(new NameValuePair("description", description));
		}
		// The local path becomes the file part of the post. A thrown error reaches doShare, which
		// logs it and publishes the feed without an uploaded image.
		NameValuePair nameValuePair = new NameValuePair("file", file);
		String url = "https://api.renren.com" + "/v2/photo/upload";
		String res = httpClient.httpPost(url, params, nameValuePair,
				headers, "/v2/photo/upload", getPlatformType());
		if (res != null && res.length() > 0) {
			result = new JsonConverter().fromJson(res);
		}
		return result;
	}

	/**
	 * 用授权码换取access_token，返回服务器的JSON应答
	 *
	 * @param code 授权得到的code
	 */
	public final String requestToken(String code) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("grant_type", "authorization_code"));
		params.add(new NameValuePair("client_id", apiKey));
		params.add(new NameValuePair("client_secret", secretKey));
		params.add(new NameValuePair("redirect_uri", getRedirectUri()));
		params.add(new NameValuePair("code", code));
		// Returns the raw response text without parsing, so the caller must handle JSON and empty
		// replies.
		return httpClient.httpPost("https://graph.renren.com/oauth/token", params, "/oauth/token",
				getPlatformType());
	}

	/**
	 * 请求session_key等授权信息，失败时返回"{}"
	 *
	 * @param accessToken 授权得到的token
	 */
	public final String fetchSessionKey(String accessToken) {
		String res = null;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("oauth_token", accessToken));
		String url = "https://graph.renren.com/renren_api/session_key";
		// Network errors are logged and then treated like an empty reply.
		try {
			res = httpClient.httpPost(url, params, "/renren_api/session_key", getPlatformType());
		} catch (Throwable t) {
			Logger.logError(t);
		}
		if (res == null || res.length() <= 0) {
			res = "{}";
		}
		return res;
	}
}
