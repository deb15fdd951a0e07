/*
 * Connects the sharing framework to the note service through the shared client. initDevInfo or
 * initNetworkDevInfo load the host type, consumer keys and callback. doAuthorize and
 * checkAuthorize copy these onto the client before it is used. A finished authorization saves the
 * token pair in db and continues through afterAuthorize. Sharing uploads an optional image, adds
 * an img tag for it to the text and creates a note. Timeline, friend list and follow are not
 * supported and report cancel at once. Each result reaches the listener as onComplete or onError
 * with its action code.
 */
package cn.sharesdk.youdaonote;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.buffer.JsonConverter;
import cn.sharesdk.framework.record.data.ShareRecord;

import java.util.HashMap;

/**
 * Youdao Note platform. Keys loaded by either init method are re-applied to the shared
 * client before each authorize or request.
 */
public class YoudaoNoteShare extends Platform {
	public static final String PLATFORM_NAME = YoudaoNoteShare.class.getSimpleName();

	private String hostType;
	private String consumerKey;
	private String consumerSecret;
	private String redirectUri;

	public YoudaoNoteShare() {}

	/** 授权成功后由授权监听器调用 */
	static void afterAuthorize(YoudaoNoteShare share) {
		// Runs only after the new token and secret are stored in db and on the client, so the
		// follow-up action is signed with them.
		share.afterAuthorize(1, null);
	}

	@Override
	public final int getPlatformId() {
		return 27;
	}

	@Override
	public final String getName() {
		return PLATFORM_NAME;
	}

	/** 执行认证操作 */
	@Override
	protected final void doAuthorize(String[] permissions) {
		// Keys are pushed onto the singleton before each authorization, because another caller may
		// have changed them.
		YoudaoApiClient api = YoudaoApiClient.getInstance(this);
		api.setHostType(hostType);
		api.setConsumerKeys(consumerKey, consumerSecret);
		api.setCallbackUrl(redirectUri);
		api.authorize(new AuthorizeListener(this, api));
	}

	@Override
	protected final boolean checkAuthorize(int action, Object extra) {
		// If isAuthValid() is false, innerAuthorize(action, extra) takes the action; nothing is set.
		// When it is true, the client is primed with the stored token pair.
		boolean valid = isAuthValid();
		// When valid, the stored access-token pair from db replaces whatever pair the client held,
		// such as a leftover request token.
		if (valid) {
			YoudaoApiClient api = YoudaoApiClient.getInstance(this);
			api.setHostType(hostType);
			api.setConsumerKeys(consumerKey, consumerSecret);
			api.setCallbackUrl(redirectUri);
			api.setAccessToken(db.getToken(), db.getTokenSecret());
		} else {
			innerAuthorize(action, extra);
		}

		return valid;
	}

	@Override
	protected final void initDevInfo() {
		consumerKey = getDevInfo("ConsumerKey");
		consumerSecret = getDevInfo("ConsumerSecret");
		redirectUri = getDevInfo("RedirectUri");
		hostType = getDevInfo("HostType");
	}

	/**
	 * No request is made; the listener just gets onCancel with this action's code.
	 */
	@Override
	protected final void getTimeLine(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(this, 7);
		}
	}

	@Override
	protected final void getFriendList(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(this, 2);
		}
	}

	@Override
	protected final void followFriend(String account) {
		if (listener != null) {
			listener.onCancel(this, 6);
		}
	}

	@Override
	protected final void doCustomRequest(String url, String method, int action, HashMap params, HashMap extraParams) {
		YoudaoApiClient api = YoudaoApiClient.getInstance(this);
		HashMap resp;
		try {
			resp = api.sendSignedRequest(url, method, params);
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(this, action, t);
			}

			return;
		}

		// An empty map counts as an error, as does null.
		if (resp == null || resp.size() <= 0) {
			if (listener != null) {
				listener.onError(this, action, new Throwable(" response is null"));
			}

			return;
		}

		// The whole error response is serialized to JSON and used as the error message.
		if (resp.containsKey("error")) {
			if (listener != null) {
				String message = new JsonConverter().toJson(resp);
				listener.onError(this, action, new Throwable(message));
			}
		} else {
			if (listener != null) {
				listener.onComplete(this, action, resp);
			}
		}
	}

	/** 获取用户信息 */
	@Override
	protected final void doUserInfo(String account) {
		try {
			HashMap infos = YoudaoApiClient.getInstance(this).fetchUserInfo();
			if (infos == null) {
				if (listener != null) {
					listener.onError(this, 8, new Throwable(" response is null"));
				}

				return;
			}

			// The message looks like "<message>,error code (<error>)". A missing message key shows
			// as "null".
			if (infos.containsKey("error")) {
				String error = (String) infos.get("message");
				String errorCode = String.valueOf(infos.get("error"));
				if (listener != null) {
					String message = error + ",error code (" + errorCode + ")";
					listener.onError(this, 8, new Throwable(message));
				}
			} else {
				// Profile fields are written to db only when account is null. Missing keys are
				// stored as the string "null".
				if (account == null) {
					db.putUserId(String.valueOf(infos.get("id")));
					db.put("nickname", String.valueOf(infos.get("user")));
					db.put("snsregat", String.valueOf(infos.get("register_time")));
				}

				if (listener != null) {
					listener.onComplete(this, 8, infos);
				}
			}
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(this, 8, t);
			}
		}
	}

	@Override
	protected final ShareRecord toShareRecord(cn.sharesdk.framework.ShareParams paramsToShare, HashMap result) {
		// Casts to this platform's ShareParams; a plain framework ShareParams would throw here.
		// The id is String.valueOf of "path", so it reads "null" when that key is missing.
		ShareParams sp = (ShareParams) paramsToShare;
		ShareRecord record = new ShareRecord();
		record.text = sp.text;
		if (result != null) {
			record.id = String.valueOf(result.get("path"));
			record.imageUrls.add(sp.imageUrl);
			record.response = result;
		}

		return record;
	}

	/**
	 * 创建笔记操作，支持图文分享
	 */
	@Override
	protected final void doShare(cn.sharesdk.framework.ShareParams paramsToShare) {
		ShareParams sp;
		// Parameters from another type are copied into this platform's ShareParams, so only text,
		// imagePath and title come across.
		if (!(paramsToShare instanceof ShareParams)) {
			sp = new ShareParams(paramsToShare);
		} else {
			sp = (ShareParams) paramsToShare;
		}

		// Text is required even when an image is given.
		if (TextUtils.isEmpty(sp.text)) {
			String error = "Share content is null";
			if (listener != null) {
				listener.onError(this, 9, new Throwable(error));
			}
			return;
		}

		YoudaoApiClient api = YoudaoApiClient.getInstance(this);
		try {
			String content = prepareShareText(sp.text, false);
			// 图片信息和图片地址二选一，两个字段都存在的，取图片信息
			String insertImgTag = "";
			// imagePath is checked first and wins over imageUrl. If the upload returns no "url",
			// no image tag is added, even when imageUrl is set. For example, text "hi" and
			// uploaded url U give the content "hi <img src="U">".
			if (!TextUtils.isEmpty(sp.imagePath)) {
				HashMap uploadRet = api.uploadFile(sp.imagePath);
				if (uploadRet != null && uploadRet.containsKey("url")) {
					// The uploaded URL is written back into sp, so the result and the share record
					// carry it.
					sp.imageUrl = String.valueOf(uploadRet.get("url"));
					insertImgTag = " <img src=\"" + sp.imageUrl + "\">";
				}
			} else if (!TextUtils.isEmpty(sp.imageUrl)) {
				insertImgTag = " <img src=\"" + sp.imageUrl + "\">";
			}

			cn.sharesdk.framework.buffer.Logger.log(" upload img path == %s", insertImgTag);
			HashMap response = api.createNote(sp.title, content + insertImgTag, sp.author, sp.source, sp.notebook);

			if (response == null) {
				String error = " response is null";
				if (listener != null) {
					listener.onError(this, 9, new Throwable(error));
				}

				return;
			}

			if (response.containsKey("error")) {
				String error = (String) response.get("message");
				String errorCode = String.valueOf(response.get("error"));
				if (listener != null) {
					String message = error + " ,error code (" + errorCode + ")";
					listener.onError(this, 9, new Throwable(message));
				}
			} else {
				// The share parameters are added to the response so they reach the listener with
				// the result.
				response.put("ShareParams", sp);
				if (listener != null) {
					listener.onComplete(this, 9, response);
				}
			}
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(this, 9, t);
			}
		}
	}

	@Override
	protected final void initNetworkDevInfo() {
		String str = getNetworkDevInfo("host_type", "HostType").trim();
		// The network value "1" maps to "product", which setHostType treats as production. Any
		// other value maps to "sandbox".
		hostType = ("1".equals(str)) ? "product" : "sandbox";
		consumerKey = getNetworkDevInfo("consumer_key", "ConsumerKey");
		consumerSecret = getNetworkDevInfo("consumer_secret", "ConsumerSecret");
		redirectUri = getNetworkDevInfo("oauth_callback", "RedirectUri");
	}

}
