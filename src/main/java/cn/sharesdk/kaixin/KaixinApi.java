/*
 * Wraps the Kaixin open platform's OAuth2 login and a few of its REST calls, returning each JSON
 * reply as a HashMap built by JsonConverter. The caller sets the client id, redirect URI and
 * optional scopes. authorize then checks the INTERNET permission and calls startAuthorize, while
 * getAuthorizeUrl and getAuthorizeWebviewClient supply the login page and the KaixinWebAuthorizer
 * that watches it. After a token is given to setAccessToken, addRecord, getUserInfo, showUser and
 * requestApi each send it as access_token. These request methods log failures and return null
 * instead of throwing.
 */
package cn.sharesdk.kaixin;

import android.text.TextUtils;

import cn.sharesdk.framework.OAuthBase;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.buffer.JsonConverter;
import cn.sharesdk.framework.buffer.Logger;
import cn.sharesdk.framework.network.HttpHelper;
import cn.sharesdk.framework.network.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 开心网开放平台接口封装类
 */

public final class KaixinApi extends OAuthBase {
	/** 默认授权范围 */
	private static final String[] DEFAULT_SCOPES = new String[] { "basic", "user_birthday", 
		    "user_blood", "user_marriage", "user_intro", "user_education", "user_career",
		    "friends_birthday", "friends_blood",  "friends_marriage", 
		    "friends_intro","friends_education", "friends_career", "create_records",
		    "user_records", };

	private HttpHelper httpClient = HttpHelper.getInstance();
	/**
	 * Stays unset until setAccessToken is called. Every request reads it at call time, so
	 * KaixinShare.checkAuthorize or KaixinAuthListener.onComplete must set it before any API
	 * method runs.
	 */
	private String accessToken;
	
	private String clientId;
	private String redirectUri;
	/**
	 * Null makes getAuthorizeUrl fall back to DEFAULT_SCOPES.
	 */
	private String[] scopes;
	
	protected KaixinApi(Platform platform) {
		super(platform);
	}
	
	public final void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	public final void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}
	
	public final void setScopes(String[] scopes) {
		this.scopes = scopes;
	}
	
	@Override
	public final String getAuthorizeUrl() {
		// Builds the path and query first and prepends the host at the end. Client id and redirect
		// URI are appended verbatim.
		StringBuffer sb = new StringBuffer();
		sb.append("/oauth2/authorize");
		sb.append("?client_id=" + this.clientId);
		// response_type=token asks for the implicit grant, so the token comes back in the fragment
		// of the redirect URL, which KaixinWebAuthorizer parses.
		sb.append("&response_type=token");
		sb.append("&redirect_uri=" + redirectUri);
		
		// Only a null field selects the defaults. An empty array produces an empty scope value.
		String[] scopes = this.scopes;
		if (scopes == null) {
			scopes = DEFAULT_SCOPES;
		}
		
		sb.append("&scope=");
		// Scopes are joined with single spaces: {"basic","user_records"} gives scope=basic
		// user_records.
		int i = 0;
		for (String s : scopes) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(s);
			i ++;
		}
		sb.append("&oauth_client=1");
		cn.sharesdk.framework.Statistics.recordApi("/oauth2/authorize", getPlatformType());
		return "https://api.kaixin001.com" + sb.toString();
	}

	@Override
	public final String getRedirectUri() {
		return this.redirectUri;
	}

	@Override
	public final cn.sharesdk.framework.authorize.AuthorizeWebviewClient getAuthorizeWebviewClient(AuthorizeActivity activity) {
		return new KaixinWebAuthorizer(activity);
	}

	public final void authorize(AuthorizeListener authListener) {
		// 0 is PackageManager.PERMISSION_GRANTED. Without the INTERNET permission, the listener
		// gets onError and no login starts.
		boolean hasInternetPermission = platform.getContext().checkCallingOrSelfPermission("android.permission.INTERNET") == 0;
		if (!hasInternetPermission) {
			authListener.onError(new Throwable("application does not have the permission to connect the internet"));
			return;
		}

		startAuthorize(authListener);
	}
     
	public final void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * 发布一条新鲜事，成功时返回当前用户最新的一条新鲜事
	 * 
	 * @param content 分享的文字
	 * @param picPath 本地图片路径
	 * @param picURL 网络图片地址
	 * @return 最新新鲜事的数据，失败时返回null
	 * */
	public final HashMap addRecord(String content, String picPath, String picURL) {
		// Posting takes two requests: the add call and then, when the add reply contains rid,
		// getLatestRecord. The result of getLatestRecord is returned instead of the add reply.
		String url = "https://api.kaixin001.com/records/add.json";
		String response = null;
		HashMap recordAdd = null;

		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new NameValuePair("access_token", this.accessToken));
			nameValuePairs.add(new NameValuePair("content", content));
			NameValuePair fileParam = null;

			// A local path takes precedence over a URL: when picPath is set, picURL is ignored and
			// the file goes as the separate file argument of httpPost rather than in the form
			// list.
			if (!TextUtils.isEmpty(picPath)) {
				fileParam = new NameValuePair("pic", picPath);
			} else {
				if (!TextUtils.isEmpty(picURL)) {
					nameValuePairs.add(new NameValuePair("picurl", picURL));
				}
			}

			response = this.httpClient.httpPost(url, nameValuePairs, fileParam, null,
				"/records/add.json", getPlatformType());
			if (response != null && response.length() > 0) {
				JsonConverter parse = new JsonConverter();
				recordAdd = parse.fromJson(response);
	
				// A reply without rid, error replies included, falls through to the final return
				// null.
				if (recordAdd.containsKey("rid")) {
				    return getLatestRecord();
				}
			}
		} catch (Throwable e) {
			Logger.logError(e);
		}

		return null;
	}

	private HashMap getLatestRecord() {
		String url = "https://api.kaixin001.com/records/me.json";
		String response = null;
		HashMap<String, Object> recordMe = null;

		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new NameValuePair("access_token", this.accessToken));
			// num=1 asks for a single record; KaixinShare.toShareRecord reads only the first entry
			// of its data list.
			nameValuePairs.add(new NameValuePair("num", "1"));
			nameValuePairs.add(new NameValuePair("category", "1"));

			response = this.httpClient.httpGet(url, nameValuePairs, null,
				"/records/me.json", getPlatformType());

			if (response != null && response.length() > 0) {
				JsonConverter parse = new JsonConverter();
				recordMe = parse.fromJson(response);
			}
		} catch (Throwable e) {
			Logger.logError(e);
			recordMe = null;
		}

		return recordMe;
	}
    
	/** 获取当前登录用户信息 */
	public final HashMap getUserInfo() {
		// Fetches the profile of the token's owner. An empty reply or any exception yields null.
		String url = "https://api.kaixin001.com/users/me.json";
		String response = null;
		HashMap<String, Object> userInfo = null;
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new NameValuePair("access_token", this.accessToken));
			// These fields must keep uid, name, gender, logo120, intro, birthday, education and
			// career, since KaixinShare.doUserInfo stores them.
			nameValuePairs.add(new NameValuePair("fields", "uid,name,gender,hometown,city,status,logo120,logo50,birthday,blood,marriage,trainwith,interest,favbook,favmovie,favtv,idol,motto,wishlist,intro,education,schooltype,school,class,year,career,company,dept,beginyear,beginmonth,endyear,endmonth,isStar,pinyin,online"));

			response = this.httpClient.httpGet(url, nameValuePairs, null,
				"/users/me.json", getPlatformType());
			if (response != null && response.length() > 0) {
				JsonConverter parse = new JsonConverter();
				userInfo = parse.fromJson(response);
			}
		} catch (Throwable e) {
			Logger.logError(e);
			userInfo = null;
		}

		return userInfo;
	}
	
	/** 获取某个用户信息
	 * @param uids 用户id
	 * */
	public final HashMap showUser(String uids) {
		// Same request as getUserInfo, but for the ids in uids, which are passed through
		// unchanged.
		String url = "https://api.kaixin001.com/users/show.json";
		String response = null;
		HashMap<String, Object> userInfo = null;

		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new NameValuePair("access_token", this.accessToken));
			nameValuePairs.add(new NameValuePair("uids", uids));
			nameValuePairs.add(new NameValuePair("fields", "uid,name,gender,hometown,city,status,logo120,logo50,birthday,blood,marriage,trainwith,interest,favbook,favmovie,favtv,idol,motto,wishlist,intro,education,schooltype,school,class,year,career,company,dept,beginyear,beginmonth,endyear,endmonth,isStar,pinyin,online"));

			response = this.httpClient.httpGet(url, nameValuePairs, null,
				"/users/show.json", getPlatformType());
			if (response != null && response.length() > 0) {
				JsonConverter parse = new JsonConverter();
				userInfo = parse.fromJson(response);
			}
		} catch (Throwable e) {
			Logger.logError(e);
			userInfo = null;
		}

		return userInfo;
	}
	
	/**
	 * 调用任意api接口
	 * @param url 接口地址
	 * @param method GET或POST
	 * @param params 请求参数
	 * @param files 上传的文件参数
	 * @return success return HashMap<String, Object> contenting the result
	 * */
    protected final HashMap requestApi(String url, String method, HashMap params, HashMap files) {
		// A null method returns null at once. A method other than GET or POST sends nothing and
		// leaves response null before it is parsed.
		HashMap<String, Object> map = null;
		if (method == null) {
			return map;
		}

		ArrayList<NameValuePair> listParameter = new ArrayList<NameValuePair>();
		if (params != null && params.size() > 0) {
			Set<Entry> set = params.entrySet();
			Iterator<Entry> it = set.iterator();
			while (it.hasNext()) {
				Entry tempEntry = it.next();
				// Values go through String.valueOf, so a null value is sent as the text "null".
				NameValuePair nameValuePair = new NameValuePair((String) tempEntry
					.getKey(), String.valueOf(tempEntry.getValue()));
				listParameter.add(nameValuePair);
			}
		}
		// access_token is appended after the caller's params, so if the caller also passed that
		// key, both pairs stay in the list.
		listParameter.add(new NameValuePair("access_token", accessToken));
		
		NameValuePair paramsFiles = null;
		// Each pass replaces paramsFiles, so only the last entry iterated is sent, and HashMap
		// iteration order is unspecified.
		if (files != null && files.size() > 0) {
			Set<Entry> set = files.entrySet();
			Iterator<Entry> it = set.iterator();
			while (it.hasNext()) {
				Entry tempEntry = it.next();
				paramsFiles = new NameValuePair((String) tempEntry.getKey(),
					tempEntry.getValue());
			}
		}
		
		String response = null;
		try {
			// toUpperCase lets "get" or "Post" match as well.
			if ("GET".equals(method.toUpperCase())) {
				response = this.httpClient.requestGet(url, listParameter,
					null);
			} else if ("POST".equals(method.toUpperCase())) {
				response = this.httpClient.requestPost(url, listParameter,
					paramsFiles, null);
			}
			JsonConverter parse = new JsonConverter();
			map = parse.fromJson(response);
		} catch (Throwable e) {
			Logger.logError(e);
			map = null;
		}
		return map;
	}
}
