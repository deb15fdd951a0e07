package cn.sharesdk.sohu;

import android.Manifest;
import android.content.pm.PackageManager;

import cn.sharesdk.framework.Statistics;
import cn.sharesdk.framework.OAuthBase;
import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;
import cn.sharesdk.framework.buffer.JsonConverter;
import cn.sharesdk.framework.buffer.Logger;
import cn.sharesdk.framework.network.HttpHelper;
import cn.sharesdk.framework.network.NameValuePair;
import cn.sharesdk.framework.network.NetworkHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SohuApi extends OAuthBase {
	/**
	 * One helper from HttpHelper.getInstance serves all the named API calls of this object.
	 */
	private HttpHelper requestHelper = HttpHelper.getInstance();

	// 申请的Consumer Key
	private String clientId;

	// 申请的Callback URL
	private String redirectUri;

	// 访问ＩＤ
	private String accessToken;

	protected SohuApi(SohuWeibo weibo) {
		super(weibo);
	}

	/** 设置Consumer Key */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/** 设置回调地址 */
	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	@Override
	public final String getRedirectUri() {
		return redirectUri;
	}

	/** 设置accessToken */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * 获取授权的认证ｕｒｌ
	 */
	@Override
	public final String getAuthorizeUrl() {
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("/oauth2/authorize");
		urlBuffer.append("?client_id=" + clientId);
		urlBuffer.append("&scope=basic");
		urlBuffer.append("&response_type=token");
		// 通过安全验证后的回调地址，用于接收验证后的Access Token。该值必须和申请时填写的回调地址一致。
		urlBuffer.append("&redirect_uri=" + redirectUri);
		urlBuffer.append("&display=mobile");
		Statistics.recordApi("/oauth2/authorize", getPlatformType());
		return "https://api.t.sohu.com" + urlBuffer.toString();
	}

	/**
	 * 启动认证，缺少网络权限时直接回调错误
	 * 
	 * @param listener
	 *            授权结果监听器
	 */
	public void authorize(final AuthorizeListener listener) {
		// Without the INTERNET permission the listener gets onError at once and startAuthorize is
		// never called.
		boolean networkPermitted = (platform.getContext().checkCallingOrSelfPermission(
				Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED);
		if (networkPermitted) {
			startAuthorize(listener);
		} else {
			listener.onError(new Throwable("application does not have the permission to connect the internet"));
		}
	}

	/** 发布一条信息 */
	public HashMap<String, Object> updateStatus(String message) {
		HashMap<String, Object> result = null;
		try {
			String path = "/statuses/update.json";
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// The HTTP helper form-encodes the status text as UTF-8.
			params.add(new NameValuePair("status", message));

			String url = "https://api.t.sohu.com" + path;
			ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
			headers.add(new NameValuePair("Authorization", "OAuth2 " + accessToken));

			// A null file argument makes this a plain form post; the path and platform type go to
			// the helper along with the full URL.
			String response = requestHelper.httpPost(url, params, null, headers,
					path, getPlatformType());
			// A null or empty body leaves result null, which SohuWeibo reports as "response is
			// null".
			if (response != null && response.length() > 0) {
				result = new JsonConverter().fromJson(response);
			}
		} catch (Throwable t) {
			Logger.logError(t);
		}
		return result;
	}

	/** 发布一条带图片信息 */
	public HashMap<String, Object> uploadStatusWithPic(String message,
			String pic) {
		HashMap<String, Object> result = null;
		try {
			String path = "/statuses/upload.json";
			ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
			headers.add(new NameValuePair("Authorization", "OAuth2 " + accessToken));
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new NameValuePair("status", message));
			String url = "https://api.t.sohu.com" + path;

			// The file pair is named "pic" and carries the image path exactly as given in the
			// share parameters.
			NameValuePair file = new NameValuePair("pic", pic);
			String response = requestHelper.httpPost(url, params, file, headers,
					path, getPlatformType());
			if (response != null && response.length() > 0) {
				result = new JsonConverter().fromJson(response);
			}
		} catch (Throwable t) {
			Logger.logError(t);
		}
		return result;
	}

	/** 获取当前用户的信息 */
	public HashMap<String, Object> getCurrentUserInfo() {
		HashMap<String, Object> result = null;
		try {
			String path = "/users/show.json";

			ArrayList<NameValuePair> header = new ArrayList<NameValuePair>();
			header.add(new NameValuePair("Authorization", "OAuth2 " + accessToken));
			String response = requestHelper.httpGet(
					"https://api.t.sohu.com" + path, null, header, path, getPlatformType());
			if (response != null && response.length() > 0) {
				result = new JsonConverter().fromJson(response);
			}
		} catch (Throwable t) {
			Logger.logError(t);
		}
		return result;
	}

	/** 获取指定用户的信息 */
	public HashMap<String, Object> getUserInfo(String userId) {
		HashMap<String, Object> result = null;
		try {
			// userId is put into the path unchanged, e.g. "123" gives /users/show/123.json.
			String path = "/users/show/" + userId + ".json";

			String url = "https://api.t.sohu.com" + path;
			ArrayList<NameValuePair> header = new ArrayList<NameValuePair>();
			header.add(new NameValuePair("Authorization", "OAuth2 " + accessToken));
			String response = requestHelper.httpGet(url, null, header, path,
					getPlatformType());
			if (response != null && response.length() > 0) {
				result = new JsonConverter().fromJson(response);
			}
		} catch (Throwable t) {
			Logger.logError(t);
		}
		return result;
	}

	/**
	 * 执行ＨＴＴＰ请求
	 * 
	 * @param url
	 *            请求串
	 * @param method
	 *            请求方法，包括ＧＥＴ和ＰＯＳＴ
	 * @param params
	 *            请求参数
	 * @param file
	 *            要上传的文件
	 * @return 请求结果
	 */
	public HashMap<String, Object> request(String url, String method,
			HashMap<String, Object> params, HashMap<String, Object> file)
			throws UnsupportedEncodingException {
		// A null method sends nothing; the caller sees null just as for an empty response.
		if (method == null) {
			return null;
		}

		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
		if (params != null && params.size() > 0) {
			Set<Map.Entry<String, Object>> set = params.entrySet();
			for (Map.Entry<String, Object> kv : set) {
				// Each value is turned into a string (the HTTP helper form-encodes it), so a null value is sent as
				// the text "null".
				paramList.add(new NameValuePair(kv.getKey(),
						String.valueOf(kv.getValue())));
			}
		}

		// If the file map has several entries, each loop pass overwrites p, so only the last entry
		// in HashMap iteration order is uploaded.
		NameValuePair p = null;
		if (file != null && file.size() > 0) {
			Set<Map.Entry<String, Object>> set = file.entrySet();
			for (Map.Entry<String, Object> kv : set) {
				p = new NameValuePair(kv.getKey(), kv.getValue());
			}
		}

		ArrayList<NameValuePair> header = new ArrayList<NameValuePair>();
		header.add(new NameValuePair("Authorization", "OAuth2 " + accessToken));

		String response = null;
		// Network errors are logged, not thrown.
		try {
			// The method is matched case-insensitively; any method other than GET or POST leaves
			// response null, so null is returned.
			if ("GET".equals(method.toUpperCase())) {
				NetworkHelper client = new NetworkHelper();
				response = client.requestGet(url, paramList, header);
			} else if ("POST".equals(method.toUpperCase())) {
				NetworkHelper client = new NetworkHelper();
				response = client.requestPost(url, paramList, p, header);
			}
		} catch (Throwable t) {
			Logger.logError(t);
		}
		if (response != null && response.length() > 0) {
			return new JsonConverter().fromJson(response);
		} else {
			return null;
		}
	}

	@Override
	public final AuthorizeWebviewClient getAuthorizeWebviewClient(AuthorizeActivity activity) {
		return new SohuWebViewClient(activity);
	}

}
