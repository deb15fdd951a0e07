package cn.sharesdk.youdaonote;

import android.text.TextUtils;

import cn.sharesdk.framework.b.b.g;
import cn.sharesdk.framework.b_2;
import cn.sharesdk.framework.buffer.f;
import cn.sharesdk.framework.c_2;

import java.util.HashMap;

/**
 * Youdao Note platform. Credentials come either from a() or d(), and are re-applied to the shared
 * client before each authorize or request.
 */
public class YoudaoNoteShare extends b_2 {
	public static final String TAG = YoudaoNoteShare.class.getSimpleName();

	private String hostType;
	private String consumerKey;
	private String consumerSecret;
	private String redirectUri;

	public YoudaoNoteShare() {}

	/** 授权成功后由授权监听器调用 */
	static void afterAuthorize(YoudaoNoteShare share) {
		// Runs only after the new token and secret are stored in c_3 and on the client, so the
		// follow-up action is signed with them.
		share.c(1, null);
	}

	@Override
	public final int b() {
		return 27;
	}

	@Override
	public final String c() {
		return TAG;
	}

	/** 执行认证操作 */
	@Override
	protected final void a(String[] permissions) {
		// The client is one shared instance, so host, keys and callback are set again here rather
		// than relying on earlier values.
		YoudaoApiClient api = YoudaoApiClient.a(this);
		api.setHostType(hostType);
		api.setConsumerKeys(consumerKey, consumerSecret);
		api.setCallbackUrl(redirectUri);
		api.authorize(new AuthorizeListener(this, api));
	}

	@Override
	protected final boolean a(int action, Object opthons) {
		// When i() is false, the action is handed to b(action, opthons) and nothing is configured.
		// When it is true, the client is primed with the stored token pair.
		boolean valid = i();
		if (valid) {
			YoudaoApiClient api = YoudaoApiClient.a(this);
			api.setHostType(hostType);
			api.setConsumerKeys(consumerKey, consumerSecret);
			api.setCallbackUrl(redirectUri);
			api.setAccessToken(c_3.a(), c_3.b());
		} else {
			b(action, opthons);
		}

		return valid;
	}

	@Override
	protected final void a() {
		consumerKey = c("ConsumerKey");
		consumerSecret = c("ConsumerSecret");
		redirectUri = c("RedirectUri");
		hostType = c("HostType");
	}

	@Override
	protected final void a(int i, int errorCode, String errorMessage) {
		if (d_3 != null) {
			d_3.a(this, 7);
		}
	}

	@Override
	protected final void b(int i, int errorCode, String errorMessage) {
		if (d_3 != null) {
			d_3.a(this, 2);
		}
	}

	@Override
	protected final void a(String text) {
		if (d_3 != null) {
			d_3.a(this, 6);
		}
	}

	@Override
	protected final void a(String url, String method, int action, HashMap params, HashMap extraParams) {
		YoudaoApiClient api = YoudaoApiClient.a(this);
		HashMap resp;
		try {
			resp = api.sendSignedRequest(url, method, params);
		} catch (Throwable t) {
			if (d_3 != null) {
				d_3.a(this, action, t);
			}

			return;
		}

		// An empty map is treated the same as no response.
		if (resp == null || resp.size() <= 0) {
			if (d_3 != null) {
				d_3.a(this, action, new Throwable(" response is null"));
			}

			return;
		}

		// Any response carrying an "error" key counts as failure, and the whole map is serialized
		// into the message.
		if (resp.containsKey("error")) {
			if (d_3 != null) {
				String message = new f().a(resp);
				d_3.a(this, action, new Throwable(message));
			}
		} else {
			if (d_3 != null) {
				d_3.a(this, action, resp);
			}
		}
	}

	/** 获取用户信息 */
	@Override
	protected final void b(String text) {
		try {
			HashMap infos = YoudaoApiClient.a(this).fetchUserInfo();
			if (infos == null) {
				if (d_3 != null) {
					d_3.a(this, 8, new Throwable(" response is null"));
				}

				return;
			}

			if (infos.containsKey("error")) {
				String error = (String) infos.get("message");
				String errorCode = String.valueOf(infos.get("error"));
				if (d_3 != null) {
					String message = error + ",error code (" + errorCode + ")";
					d_3.a(this, 8, new Throwable(message));
				}
			} else {
				// Profile fields are written to c_3 only when text is null. Missing keys are
				// stored as the string "null".
				if (text == null) {
					c_3.d(String.valueOf(infos.get("id")));
					c_3.a("nickname", String.valueOf(infos.get("user")));
					c_3.a("snsregat", String.valueOf(infos.get("register_time")));
				}

				if (d_3 != null) {
					d_3.a(this, 8, infos);
				}
			}
		} catch (Throwable t) {
			if (d_3 != null) {
				d_3.a(this, 8, t);
			}
		}
	}

	@Override
	protected final g a(c_2 paramsToShare, HashMap result) {
		ShareParams sp = (ShareParams) paramsToShare;
		g shareParamsMap = new g();
		shareParamsMap.b = sp.f;
		if (result != null) {
			// String.valueOf turns a missing "path" into the string "null".
			shareParamsMap.a = String.valueOf(result.get("path"));
			shareParamsMap.d.add(sp.imageUrl);
			shareParamsMap.g = result;
		}

		return shareParamsMap;
	}

	/**
	 * 创建笔记操作，支持图文分享
	 */
	@Override
	protected final void a(c_2 paramsToShare) {
		ShareParams sp;
		if (!(paramsToShare instanceof ShareParams)) {
			sp = new ShareParams(paramsToShare);
		} else {
			sp = (ShareParams) paramsToShare;
		}

		// Text is required. An image alone never creates a note.
		if (TextUtils.isEmpty(sp.f)) {
			String error = "Share content is null";
			if (d_3 != null) {
				d_3.a(this, 9, new Throwable(error));
			}
			return;
		}

		YoudaoApiClient api = YoudaoApiClient.a(this);
		try {
			String content = a(sp.f, false);
			// 图片信息和图片地址二选一，两个字段都存在的，取图片信息
			String insertImgTag = "";
			// An upload that fails or returns no "url" adds no image tag, even when imageUrl was
			// also set. A successful upload overwrites imageUrl.
			if (!TextUtils.isEmpty(sp.g)) {
				HashMap uploadRet = api.uploadFile(sp.g);
				if (uploadRet != null && uploadRet.containsKey("url")) {
					sp.imageUrl = String.valueOf(uploadRet.get("url"));
					insertImgTag = " <img src=\"" + sp.imageUrl + "\">";
				}
			} else if (!TextUtils.isEmpty(sp.imageUrl)) {
				insertImgTag = " <img src=\"" + sp.imageUrl + "\">";
			}

			cn.sharesdk.framework.c.g.b(" upload img path == %s", insertImgTag);
			HashMap postParms = api.createNote(sp.title, content + insertImgTag, sp.author, sp.source, sp.notebook);

			if (postParms == null) {
				String error = " response is null";
				if (d_3 != null) {
					d_3.a(this, 9, new Throwable(error));
				}

				return;
			}

			if (postParms.containsKey("error")) {
				String error = (String) postParms.get("message");
				String errorCode = String.valueOf(postParms.get("error"));
				if (d_3 != null) {
					String message = error + " ,error code (" + errorCode + ")";
					d_3.a(this, 9, new Throwable(message));
				}
			} else {
				// The share params travel with the response so callbacks receive them together
				// with the note data.
				postParms.put("ShareParams", sp);
				if (d_3 != null) {
					d_3.a(this, 9, postParms);
				}
			}
		} catch (Throwable t) {
			if (d_3 != null) {
				d_3.a(this, 9, t);
			}
		}
	}

	@Override
	protected final void d() {
		String str = b("host_type", "HostType").trim();
		// Only a trimmed "1" selects production. Any other value, including empty, selects
		// sandbox.
		hostType = ("1".equals(str)) ? "product" : "sandbox";
		consumerKey = b("consumer_key", "ConsumerKey");
		consumerSecret = b("consumer_secret", "ConsumerSecret");
		redirectUri = b("oauth_callback", "RedirectUri");
	}

}
