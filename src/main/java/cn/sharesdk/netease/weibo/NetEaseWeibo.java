/*
 * Adapts the NetEase Weibo service to the framework's Platform contract. The consumer key and
 * redirect URI come from local or network developer info. doAuthorize and checkAuthorize push them
 * into the singleton NetEaseWeiboApi, and checkAuthorize also restores the stored token so later
 * calls carry it. User-info, share and custom requests call the API, treat a map containing
 * error_code or error as a failure, and report to the listener under fixed action codes.
 * Friend-list, follow and timeline actions send no request and report cancel.
 */
package cn.sharesdk.netease.weibo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareParams;
import cn.sharesdk.framework.record.data.ShareRecord;
import cn.sharesdk.framework.buffer.JsonConverter;
import cn.sharesdk.framework.buffer.Logger;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 网易微博平台适配器 */
public class NetEaseWeibo extends Platform {
	public static final String PLATFORM_NAME = NetEaseWeibo.class.getSimpleName();
	
	private String consumerKey;
	private String redirectUri;

	@Override
	protected final void initDevInfo() {
		consumerKey = getDevInfo("ConsumerKey");
		redirectUri = getDevInfo("RedirectUri");
	}

	@Override
	protected final void initNetworkDevInfo() {
		consumerKey = getNetworkDevInfo("consumer_key", "ConsumerKey");
		redirectUri = getNetworkDevInfo("redirect_uri", "RedirectUri");
	}
	
	@Override
	public final int getPlatformId() {
		return 4;
	}
	
	@Override
	public final String getName() {
		return PLATFORM_NAME;
	}

	/** 获取用户资料，userId为null时获取当前登录用户的资料 */
	@Override
	protected final void doUserInfo(String userId) {
		NetEaseWeiboApi api = NetEaseWeiboApi.getInstance(this);
		HashMap<String, Object> snsUserInfo;
		// A null userId selects verifyCredentials, which returns the signed-in user; only that
		// case writes profile fields to db below.
		if (userId == null) {
			snsUserInfo = api.verifyCredentials();
		} else {
			snsUserInfo = api.showUser(userId);
		}
		// The API methods return null when the request throws or the body is empty, so both cases
		// land in the "response is null" branch.
		if (snsUserInfo != null && snsUserInfo.size() > 0) {
			if (snsUserInfo.containsKey("error_code") || snsUserInfo.containsKey("error")) {
				if (listener != null) {
					String errorDesc = new JsonConverter().toJson(snsUserInfo) ;
		            listener.onError(this, 8, new Throwable(errorDesc));
				}
		        return;
			}
			Logger.log("%s get user infor response %s", PLATFORM_NAME, snsUserInfo);
			String value;
			if (userId == null) {
				// 获取用户Id
				userId = String.valueOf(snsUserInfo.get("id"));
				db.putUserId(userId);

				// 昵称
				value = String.valueOf(snsUserInfo.get("name"));
				db.put("nickname", value);

				// 用户头像
				value = String.valueOf(snsUserInfo.get("profile_image_url"));
				db.put("icon", value);

				// 用户性别
				value = String.valueOf(snsUserInfo.get("gender"));
				// Gender is inverted into the stored scheme: "1" becomes "0", and every other
				// value, including a missing one, becomes "1".
				if (value.equals("1")) {
					db.put("gender", "0");
				} else {
					db.put("gender", "1");
				}

				// 用户个人页面
				value = "http://t.163.com/"+snsUserInfo.get("name");
				db.put("snsUserUrl", value);

				// 用户自述
				value = String.valueOf(snsUserInfo.get("description"));
				db.put("resume", value);

				// 粉丝数, 听众数
				value = String.valueOf(snsUserInfo.get("followers_count"));
				db.put("followerCount", value);

				// 偶像数, 收听数
				value = String.valueOf(snsUserInfo.get("friends_count"));
				db.put("favouriteCount", value);

				// 微博数
				value = String.valueOf(snsUserInfo.get("statuses_count"));
				db.put("shareCount", value);

				// 用户注册时间戳
				value = String.valueOf(snsUserInfo.get("created_at"));
				// The created_at text is converted by DateUtils.parseTime and stored as the
				// decimal string of the resulting long.
				long timeline = cn.sharesdk.framework.buffer.DateUtils.parseTime(value);
				db.put("snsregat", String.valueOf(timeline));
			}
			if (listener != null) {
				listener.onComplete(this, 8, snsUserInfo);
			}
		} else {
			if (listener != null) {
				listener.onError(this, 8, new Throwable("response is null"));
			}
		}
	}

	/** 授权 */
	@Override
	protected final void doAuthorize(String[] permissions) {
		NetEaseWeiboApi api = NetEaseWeiboApi.getInstance(this);
		// The client id and redirect URI must be set before authorize, because getAuthorizeUrl
		// reads them from the shared API instance.
		api.setClientId(consumerKey);
		api.setRedirectUri(redirectUri);
		api.authorize(new AuthorizeCallbackListener(this, api));
	}

	/** 检查授权是否有效，无效时先申请授权 */
	@Override
	protected final boolean checkAuthorize(int actionType, Object extra) {
		boolean valid = true;
		// With a valid stored token, the shared API is refreshed with the config and token, and
		// true is returned. Otherwise authorization starts and false is returned;
		// AuthorizeCallbackListener later resumes through afterAuthorizeComplete.
		if (isAuthValid()) {
			NetEaseWeiboApi api = NetEaseWeiboApi.getInstance(this);
			api.setClientId(consumerKey);
			api.setRedirectUri(redirectUri);
			api.setAccessToken(db.getToken());
		} else {
			innerAuthorize(actionType, extra);
			valid = false;
		}
		return valid;
	}

	/** 分享 */
	@Override
	protected final void doShare(ShareParams sp) {
		NetEaseShareParams weiboParams;
		// A plain ShareParams is wrapped, so only its text and image path reach the request.
		if (!(sp instanceof NetEaseShareParams)) {
			weiboParams = new NetEaseShareParams(sp);
		} else {
			weiboParams = (NetEaseShareParams)sp;
		}

		NetEaseWeiboApi api = NetEaseWeiboApi.getInstance(this);
		HashMap<String, Object> postResult;
		String text = prepareShareText(weiboParams.text, false);
		// Without an image path, a text-only status is posted. Otherwise updateStatusWithImage
		// uploads first and then posts the text prefixed with the uploaded image URL.
		if (weiboParams.imagePath == null) {
			postResult = api.updateStatus(text);
		} else {
			postResult = api.updateStatusWithImage(text, weiboParams.imagePath);
		}
		if (postResult != null && postResult.size() > 0) {
			if (postResult.containsKey("error_code") || postResult.containsKey("error")) {
				if (listener != null) {
					String errorDesc = new JsonConverter().toJson(postResult) ;
			        listener.onError(this, 9, new Throwable(errorDesc));
				}
		        return;
			}
			// The params are attached to the result under the key ShareParams before the listener
			// sees it.
			postResult.put("ShareParams", weiboParams);
			if (listener != null) {
				listener.onComplete(this, 9, postResult);
			}
		} else {
			if (listener != null) {
				listener.onError(this, 9, new Throwable("response is null"));
			}
		}
	}

	/** 自定义平台请求*/
	@Override
	protected final void doCustomRequest(String path, String method, final int action, HashMap<String, Object> params, HashMap<String, String> files) {
		NetEaseWeiboApi api = NetEaseWeiboApi.getInstance(this);
		// The action is passed through unchanged, so errors and results are reported under the
		// caller's own code.
		HashMap<String, Object> result = api.request(path, method, params, files);
		if (result != null && result.size() > 0) {
			if (result.containsKey("error_code") || result.containsKey("error")) {
				if (listener != null) {
					String errorDesc = new JsonConverter().toJson(result) ;
			        listener.onError(this, action, new Throwable(errorDesc));
				}
		        return;
			}
			if (listener != null) {
				listener.onComplete(this, action, result);
			}
		} else {
			if (listener != null) {
				listener.onError(this, action, new Throwable("response is null"));
			}
		}
	}

	@Override
	protected final void followFriend(String url) {
		if (listener != null) {
			listener.onCancel(this, 6);
		}
	}

	@Override
	protected final void getFriendList(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(this, 2);
		}
	}

	@Override
	protected final void getTimeLine(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(this, 7);
		}
	}

	/** 将分享返回的数据转换为分享结果 */
	@Override
	protected final ShareRecord toShareRecord(ShareParams shareParams, HashMap<String, Object> response) {
		NetEaseShareParams weiboParams = (NetEaseShareParams)shareParams;
		ShareRecord sr = new ShareRecord();
		sr.text = weiboParams.text;
		if (response != null) {
			sr.id = String.valueOf(response.get("id"));
			String text = String.valueOf(response.get("text"));
			if (text != null) {
				// Only a 126.fm short link is extracted: the first match whose code is 4 to 10
				// letters or digits is added to sr.urls, e.g. a 6-character code matches.
				if (text.indexOf("126.fm") != -1) {
					String regex = "http:\\/\\/126.fm\\/[0-9a-zA-Z]{4,10}";
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(text);
					if (matcher.find()) {
						sr.urls.add(matcher.group(0));
					}
				}
			}
			sr.response = response;
		}
		return sr;
	}

	/** 授权成功后继续执行请求的操作 */
	final void afterAuthorizeComplete() {
		// Resumes the action that was pending when authorization began, passing code 1 and no
		// extra data.
		afterAuthorize(1, null);
	}

}
