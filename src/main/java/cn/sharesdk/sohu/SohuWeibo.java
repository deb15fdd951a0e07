/*
 * Sohu Weibo platform: it reads the app key and callback URL from developer info, authorizes
 * through SohuApi and SohuAuthListener, and runs share, user-info and custom requests, reporting
 * to the platform listener. Each method uses its own action code (2 friend list, 6 follow, 7
 * timeline, 8 user info, 9 share); friend list, timeline and follow are only reported as
 * cancelled. checkAuthorize loads the key, callback URL and stored token into api before an action
 * runs, or starts authorization when the token is not valid. Any response map holding an "error"
 * key is reported through onError with the map as JSON text.
 */
package cn.sharesdk.sohu;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareParams;
import cn.sharesdk.framework.buffer.DateUtils;
import cn.sharesdk.framework.buffer.JsonConverter;
import cn.sharesdk.framework.buffer.Logger;
import cn.sharesdk.framework.record.data.ShareRecord;

import java.util.HashMap;

/** 搜狐微博网络平台接口实现类 */
public class SohuWeibo extends Platform {
	public static final String PLATFORM_NAME = SohuWeibo.class.getSimpleName();

	/**
	 * Package-visible so SohuAuthListener can hand the new token to it.
	 */
	SohuApi api = new SohuApi(this);
	private String apiKey, callbackUrl;

	/** 授权成功后继续执行授权前请求的操作 */
	static void notifyAuthorized(SohuWeibo weibo) {
		// Passes action code 1 and no extra data to the inherited afterAuthorize.
		weibo.afterAuthorize(1, null);
	}

	/** 获取平台ID */
	@Override
	public final int getPlatformId() {
		return 3;
	}

	/** 获取平台名称 */
	@Override
	public final String getName() {
		return PLATFORM_NAME;
	}

	@Override
	protected final void initNetworkDevInfo() {
		// Fills the same two fields as initDevInfo, with lookups that pair the names consumer_key
		// and callback_uri with ApiKey and CallbackUrl.
		apiKey = getNetworkDevInfo("consumer_key", "ApiKey");
		callbackUrl = getNetworkDevInfo("callback_uri", "CallbackUrl");
	}

	@Override
	protected final void initDevInfo() {
		apiKey = getDevInfo("ApiKey");
		callbackUrl = getDevInfo("CallbackUrl");
	}

	@Override
	protected final void doAuthorize(String[] permissions) {
		// Both must be set before authorize, because the authorize URL and the redirect check read
		// them.
		api.setClientId(apiKey);
		api.setRedirectUri(callbackUrl);

		api.authorize(new SohuAuthListener(this));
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

	@Override
	protected final void doShare(ShareParams shareParams) {
		SohuShareParams sp;
		// Plain ShareParams are wrapped, keeping only text and imagePath.
		if (!(shareParams instanceof SohuShareParams)) {
			sp = new SohuShareParams(shareParams);
		} else {
			sp = (SohuShareParams) shareParams;
		}

		// 先验证文字参数
		// 文字不能为空
		if (TextUtils.isEmpty(sp.text)) {
			if (listener != null) {
				listener.onError(this, 9,
						new Throwable("Share text should not be empty or null!"));
			}
		} else {
			HashMap<String, Object> data;
			// An empty image path posts text only; otherwise the picture is uploaded with the
			// text.
			if (TextUtils.isEmpty(sp.imagePath)) {
				data = api.updateStatus(sp.text);
			} else {
				data = api.uploadStatusWithPic(sp.text, sp.imagePath);
			}
			// A null or empty map, including a failed call inside SohuApi, is reported as
			// "response is null".
			if (data != null && data.size() > 0) {
				if (data.containsKey("error")) {
					if (listener != null) {
						String err = new JsonConverter().toJson(data);
						listener.onError(this, 9, new Throwable(err));
					}
				} else {
					// On success the listener's data also carries the share parameters used, under
					// "ShareParams".
					data.put("ShareParams", sp);
					if (listener != null) {
						listener.onComplete(this, 9, data);
					}
				}
			} else {
				if (listener != null) {
					listener.onError(this, 9, new Throwable("response is null"));
				}
			}
		}
	}

	@Override
	protected final boolean checkAuthorize(int action, Object customCallback) {
		// When the token is not valid, authorization is started for this action and false tells
		// the caller not to run it now.
		if (!isAuthValid()) {
			innerAuthorize(action, customCallback);
			return false;
		}

		api.setClientId(apiKey);
		api.setRedirectUri(callbackUrl);
		// The token is read from db on each check, so api always sends the currently stored one.
		String token = db.getToken();
		api.setAccessToken(token);
		return true;
	}

	@Override
	protected final void doUserInfo(String account) {
		HashMap<String, Object> data;
		// A null account means the signed-in user; only that user's fields are cached in db.
		if (account == null) {
			data = api.getCurrentUserInfo();
		} else {
			data = api.getUserInfo(account);
		}
		if (data != null && data.size() > 0) {
			if (data.containsKey("error")) {
				if (listener != null) {
					String err = new JsonConverter().toJson(data);
					listener.onError(this, 8, new Throwable(err));
				}
			} else {
				Logger.log("%s get user infor response %s", PLATFORM_NAME, data);
				if (account == null) {
					db.putUserId(String.valueOf(data.get("id")));
					db.put("nickname", String.valueOf(data.get("screen_name")));
					db.put("icon", String.valueOf(data.get("profile_image_url")));
					String gender = String.valueOf(data.get("gender"));
					// Sohu gender "1" is stored as "0" and "0" as "1"; anything else, including a
					// missing value (which becomes "null"), is stored as "2".
					if (gender.equals("1")) {
						db.put("gender", "0");
					} else if (gender.equals("0")) {
						db.put("gender", "1");
					} else {
						db.put("gender", "2");
					}
					db.put("snsUserUrl", String.valueOf(data.get("url")));
					db.put("resume", String.valueOf(data.get("description")));
					db.put("followerCount", String.valueOf(data.get("followers_count")));
					db.put("favouriteCount", String.valueOf(data.get("friends_count")));
					db.put("shareCount", String.valueOf(data.get("statuses_count")));
					// created_at is parsed by DateUtils.parseTime and the resulting long is stored
					// as text.
					long registAt = DateUtils.parseTime(String.valueOf(data.get("created_at")));
					db.put("snsregat", String.valueOf(registAt));
				}
				if (listener != null) {
					listener.onComplete(this, 8, data);
				}
			}
		} else {
			if (listener != null) {
				listener.onError(this, 8, new Throwable("response is null"));
			}
		}
	}

	@Override
	protected final void followFriend(String account) {
		if (listener != null) {
			listener.onCancel(this, 6);
		}
	}

	@Override
	protected final void doCustomRequest(String url, String method, int actionType,
			HashMap params, HashMap files) {
		HashMap<String, Object> data;
		try {
			// Anything thrown while building the request is reported under the caller's
			// actionType, and the method stops there.
			data = api.request(url, method, params, files);
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(this, actionType, t);
			}
			return;
		}

		if (data != null && data.size() > 0) {
			if (data.containsKey("error")) {
				if (listener != null) {
					String err = new JsonConverter().toJson(data);
					listener.onError(this, actionType, new Throwable(err));
				}
			} else {
				if (listener != null) {
					listener.onComplete(this, actionType, data);
				}
			}
		} else {
			if (listener != null) {
				listener.onError(this, actionType, new Throwable("response is null"));
			}
		}
	}

	@Override
	protected final ShareRecord toShareRecord(ShareParams shareParams,
			HashMap data) {
		// Any ShareParams that is not a SohuShareParams makes this cast throw ClassCastException.
		SohuShareParams sp = (SohuShareParams) shareParams;
		ShareRecord sr = new ShareRecord();
		sr.text = sp.text;
		if (data != null) {
			sr.id = String.valueOf(data.get("id"));
			String imageUrl = String.valueOf(data.get("original_pic"));
			// String.valueOf turns null into "null", so the raw value is tested for null first; an
			// empty URL is skipped too.
			if (data.get("original_pic") != null && imageUrl.length() > 0) {
				sr.imageUrls.add(imageUrl);
			}
			sr.response = data;
		}
		return sr;
	}

}
