/*
 * Adapts Douban to the framework's Platform contract: it reads the API key, secret and redirect
 * URI from config, then drives the shared DoubanClient singleton to authorize, post a status,
 * fetch a profile and run custom requests. Each call parses the JSON reply and reports to listener
 * with a fixed action number, treating a null map or any map holding a code key as failure.
 * checkAuthorize has to run before the request methods, since it copies the credentials and the
 * stored token into the client they use. Timeline, follow and friend-list calls are not supported
 * and only report onCancel.
 */
package cn.sharesdk.douban;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareParams;
import cn.sharesdk.framework.buffer.JsonConverter;
import cn.sharesdk.framework.record.data.ShareRecord;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 豆瓣平台接口实现类
 */
public class Douban extends Platform {
    /** 豆瓣平台的名称 */
    public static final String PLATFORM_NAME = Douban.class.getSimpleName();

    private String apiKey;
    private String secret;
    private String redirectUri;

    /** 供授权回调调用 */
    static void afterAuthorize(Douban platform) {
        // Action 1 is the same value DoubanAuthListener uses for its onCancel and onError reports,
        // so success and failure of one authorization share an action number.
        platform.afterAuthorize(1, null);
    }

    /**
     * Builds the record from the params and the service reply: the id, and the first picture found
     * at attachments[0].media[0].src. Example: result {id: 42, attachments: [{media: [{src:
     * "p.jpg"}]}]} gives id "42" and imageUrls ["p.jpg"]; with no attachments, imageUrls is left
     * as ShareRecord created it.
     */
    @Override
    protected final ShareRecord toShareRecord(ShareParams shareParams,
            HashMap result) {
        // Any other ShareParams type gets a ClassCastException here, since the cast is
        // not checked.
        DoubanShareParams dsp = (DoubanShareParams) shareParams;
        ShareRecord sr = new ShareRecord();
        // sr.text is set even if result is null, so a missing response still yields a record with
        // the share text.
        sr.text = dsp.text;
        if (result != null) {
            // String.valueOf turns a missing id into the text "null", not a Java null; a media
            // entry without src likewise adds "null" below.
            sr.id = String.valueOf(result.get("id"));
            ArrayList<HashMap<String, Object>> attachments = (ArrayList<HashMap<String, Object>>) result.get("attachments");
            if (attachments != null && attachments.size() > 0) {
                HashMap<String, Object> attachment = attachments.get(0);
                if (attachment != null) {
                    ArrayList<HashMap<String, Object>> media  = (ArrayList<HashMap<String, Object>>) attachment.get("media");
                    if (media != null && media.size() > 0) {
                        HashMap<String, Object> mdata = media.get(0);
                        if (mdata != null) {
                            sr.imageUrls.add(String.valueOf(mdata.get("src")));
                        }
                    }
                }
            }

            sr.response = result;
        }
        return sr;
    }

    /** 加载配置信息 */
    @Override
    protected final void initDevInfo() {
        // Reads the three values under their config names; doAuthorize and checkAuthorize later
        // hand them to the client.
        apiKey = getDevInfo("ApiKey");
        secret = getDevInfo("Secret");
        redirectUri = getDevInfo("RedirectUri");
    }

    /** 加载默认配置信息 */
    @Override
    protected final void initNetworkDevInfo() {
        // Fills the same three fields as initDevInfo, each call passing a snake_case network key
        // together with the config name.
        apiKey = getNetworkDevInfo("api_key", "ApiKey");
        secret = getNetworkDevInfo("secret", "Secret");
        redirectUri = getNetworkDevInfo("redirect_uri", "RedirectUri");
    }

    /**
     * Unsupported: the arguments are ignored and listener only gets onCancel with action 7.
     */
    @Override
    protected final void getTimeLine(int count, int page, String account) {
        if (listener != null) {
            listener.onCancel(this, 7);
        }
    }

    /** 请求分享 */
    @Override
    protected final void doShare(ShareParams shareParams) {
        DoubanShareParams dsp;
        // A plain ShareParams is wrapped, keeping text and imagePath. A DoubanShareParams is used as
        // is.
        if (!(shareParams instanceof DoubanShareParams)) {
            dsp = new DoubanShareParams(shareParams);
        } else {
            dsp = (DoubanShareParams) shareParams;
        }

        // The shared client signs the post with whatever token it holds; checkAuthorize sets that
        // token when authorization is valid.
        DoubanClient client = DoubanClient.getInstance(this);
        try {
            // dsp.imagePath is the picture. When it is null, postStatus sends a text-only status.
            String data = client.postStatus(prepareShareText(dsp.text, false), dsp.imagePath);
            HashMap<String, Object> map = new JsonConverter().fromJson(data);

            // Three outcomes: no parsed map, a map with a code key whose raw reply becomes the
            // error message, or success.
            if (map == null) {
                if (listener != null) {
                    listener.onError(this, 9, new Throwable(" response is null"));
                }
            } else if (map.containsKey("code")) {
                // 分享失败
                if (listener != null) {
                    listener.onError(this, 9, new Throwable(data));
                }
            } else {
                // Attaches the params actually sent, which may be the wrapper built above rather
                // than the caller's object, so onComplete receivers can see them.
                map.put("ShareParams", dsp);
                if (listener != null) {
                    // 分享完成
                    listener.onComplete(this, 9, map);
                }
            }
        } catch (Throwable t) {
            // Network, parsing and cast failures all land here and are reported with the same
            // action 9 as a failed reply.
            if (listener != null) {
                listener.onError(this, 9, t);
            }
        }
    }

    /**
     * Unsupported: listener only gets onCancel with action 6.
     */
    @Override
    protected final void followFriend(String account) {
        if (listener != null) {
            listener.onCancel(this, 6);
        }
    }

    /** 执行请求 */
    @Override
    protected final void doCustomRequest(String url, String method, int action,
            HashMap params, HashMap data) {
        // Unlike doShare, an empty map also counts as no response, and the caller's action number
        // is reported as is; the raw params and data maps go to sendRequest unchanged.
        try {
            DoubanClient client = DoubanClient.getInstance(this);
            String resp = client.sendRequest(url, method, params, data);
            HashMap<String, Object> map = new JsonConverter().fromJson(resp);

            if (map == null || map.size() <= 0) {
                if (listener != null) {
                    listener.onError(this, action, new Throwable(" response is null"));
                }
            } else if (map.containsKey("code")) {
                // 请求失败
                if (listener != null) {
                    listener.onError(this, action, new Throwable(resp));
                }
            } else {
                if (listener != null) {
                    // 请求完成
                    listener.onComplete(this, action, map);
                }
            }
        } catch (Throwable t) {
            if (listener != null) {
                // 操作出错
                listener.onError(this, action, t);
            }
        }
    }

    /** 执行授权 */
    @Override
    protected final void doAuthorize(String[] permissions) {
        // The client must be configured before authorize, because getAuthorizeUrl builds the page
        // URL from clientId, redirectUri and scopes; null permissions make it fall back to
        // DEFAULT_SCOPES.
        DoubanClient client = DoubanClient.getInstance(this);
        client.setApiKeyAndSecret(apiKey, secret);
        client.setRedirectUri(redirectUri);
        client.setScopes(permissions);
        client.authorize(new DoubanAuthListener(this, client));
    }

    /** 获取用户资料 */
    @Override
    protected final void doUserInfo(String url) {
        try {
            DoubanClient client = DoubanClient.getInstance(this);
            String resp = client.fetchUserInfo(url);
            HashMap<String, Object> map = new JsonConverter().fromJson(resp);
            if (map == null) {
                // 用户资料缺失
                if (listener != null) {
                    listener.onError(this, 8, new Throwable(" response is null"));
                }
            } else if (map.containsKey("code")) {
                // 请求失败
                if (listener != null) {
                    listener.onError(this, 8, new Throwable(resp));
                }
            } else {
                // A null url makes fetchUserInfo request the ~me profile, and only that
                // own-profile case is cached in db; a profile fetched by id is just passed on.
                if (url == null) {
                    db.put("nickname", String.valueOf(map.get("name")));
                    db.put("snsUserUrl", String.valueOf(map.get("alt")));
                    // The avatar falls back from large_avatar to avatar to small_avatar, and icon
                    // is written only if one is non-empty. A non-string value throws
                    // ClassCastException, reported by the catch below with action 8.
                    String icon = (String) map.get("large_avatar");
                    if (TextUtils.isEmpty(icon)) {
                        icon = (String) map.get("avatar");
                        if (TextUtils.isEmpty(icon)) {
                            icon = (String) map.get("small_avatar");
                        }
                    }
                    if (!TextUtils.isEmpty(icon)) {
                        db.put("icon", icon);
                    }
                    // A missing desc is stored as the text "null".
                    String verify = String.valueOf(map.get("desc"));
                    db.put("resume", verify);
                    Object obj = map.get("created");
                    String time = String.valueOf(cn.sharesdk.framework.buffer.DateUtils.parseTime(String.valueOf(obj)));
                    db.put("snsregat", time);
                }

                if (listener != null) {
                    // 请求完成
                    listener.onComplete(this, 8, map);
                }
            }
        } catch (Throwable t) {
            if (listener != null) {
                // 操作出错
                listener.onError(this, 8, t);
            }
        }
    }

    /**
     * 已授权时为客户端设置授权信息并返回true，否则调用innerAuthorize(action, customer)并返回false
     * 
     * @param action 要执行的操作
     * @param customer 自定义参数
     */
    @Override
    protected final boolean checkAuthorize(int action, Object customer) {
        // Copies the key, secret, redirect URI and stored token into the shared client on every
        // valid check, so the request methods that follow use the saved token.
        if (isAuthValid()) {
            DoubanClient client = DoubanClient.getInstance(this);
            client.setApiKeyAndSecret(apiKey, secret);
            client.setRedirectUri(redirectUri);
            client.setAccessToken(db.getToken());
            return true;
        } else {
            innerAuthorize(action, customer);
            return false;
        }
    }

    @Override
    public final String getName() {
        return PLATFORM_NAME;
    }

    @Override
    public final int getPlatformId() {
        return 5;
    }

    @Override
    protected final void getFriendList(int count, int page, String account) {
        // Unsupported: listener only gets onCancel with action 2.
        if (listener != null) {
            listener.onCancel(this, 2);
        }
    }

}
