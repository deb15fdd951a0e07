package cn.sharesdk.douban;

import android.text.TextUtils;

import cn.sharesdk.framework.b.b.g;
import cn.sharesdk.framework.b_2;
import cn.sharesdk.framework.buffer.f;
import cn.sharesdk.framework.c_2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 豆瓣平台接口实现类
 */
public class Douban extends b_2 {
    /** 豆瓣平台的名称 */
    public static final String PLATFORM_NAME = Douban.class.getSimpleName();

    private String apiKey;
    private String secret;
    private String redirectUri;

    /** 供授权回调调用 */
    static void afterAuthorize(Douban platform) {
        platform.c(1, null);
    }

    @Override
    protected final g a(c_2 shareParams,
            HashMap result) {
        // A caller passing any other c_2 type gets a ClassCastException here, since the cast is
        // not checked.
        DoubanShareParams dsp = (DoubanShareParams) shareParams;
        g sr = new g();
        // sr.b is filled even when result is null, so a missing response still yields a g carrying
        // the share text.
        sr.b = dsp.f;
        if (result != null) {
            // A missing id becomes the text "null" through String.valueOf, not a null reference.
            sr.a = String.valueOf(result.get("id"));
            ArrayList<HashMap<String, Object>> attachments = (ArrayList<HashMap<String, Object>>) result.get("attachments");
            // Only the src of the first media item of the first attachment is collected. Any
            // missing or empty level is skipped without error.
            if (attachments != null && attachments.size() > 0) {
                HashMap<String, Object> attachment = attachments.get(0);
                if (attachment != null) {
                    ArrayList<HashMap<String, Object>> media  = (ArrayList<HashMap<String, Object>>) attachment.get("media");
                    if (media != null && media.size() > 0) {
                        HashMap<String, Object> mdata = media.get(0);
                        if (mdata != null) {
                            sr.d.add(String.valueOf(mdata.get("src")));
                        }
                    }
                }
            }

            // The raw response map is kept whole alongside the extracted fields.
            sr.g = result;
        }
        return sr;
    }

    /** 加载配置信息 */
    @Override
    protected final void a() {
        apiKey = c("ApiKey");
        secret = c("Secret");
        redirectUri = c("RedirectUri");
    }

    /** 加载默认配置信息 */
    @Override
    protected final void d() {
        apiKey = b("api_key", "ApiKey");
        secret = b("secret", "Secret");
        redirectUri = b("redirect_uri", "RedirectUri");
    }

    @Override
    protected final void a(int action, int event, String json) {
        if (d_3 != null) {
            d_3.a(this, 7);
        }
    }

    /** 请求分享 */
    @Override
    protected final void a(c_2 shareParams) {
        DoubanShareParams dsp;
        // A plain c_2 is wrapped so that its f and g carry over. A DoubanShareParams is used as
        // is.
        if (!(shareParams instanceof DoubanShareParams)) {
            dsp = new DoubanShareParams(shareParams);
        } else {
            dsp = (DoubanShareParams) shareParams;
        }

        DoubanClient client = DoubanClient.getInstance(this);
        try {
            // dsp.g is the picture. When it is null, postStatus sends a text-only status.
            String data = client.postStatus(a(dsp.f, false), dsp.g);
            f fu = new f();
            HashMap<String, Object> map = fu.a(data);

            // All three outcomes are reported under 9: no parsed body, a body with a "code" key
            // (treated as an error), or success.
            if (map == null) {
                if (d_3 != null) {
                    d_3.a(this, 9, new Throwable(" response is null"));
                }
            } else if (map.containsKey("code")) {
                // 分享失败
                if (d_3 != null) {
                    // The whole response text becomes the error message, so the error fields the
                    // server returns are kept.
                    d_3.a(this, 9, new Throwable(data));
                }
            } else {
                // The share parameters are added to the success map so the receiver can tell which
                // share finished.
                map.put("ShareParams", dsp);
                if (d_3 != null) {
                    // 分享完成
                    d_3.a(this, 9, map);
                }
            }
        } catch (Throwable t) {
            // Network and parse failures are reported under 9 rather than thrown to the caller.
            if (d_3 != null) {
                d_3.a(this, 9, t);
            }
        }
    }

    @Override
    protected final void a(String json) {
        if (d_3 != null) {
            d_3.a(this, 6);
        }
    }

    /** 执行请求 */
    @Override
    protected final void a(String url, String method, int action,
            HashMap params, HashMap data) {
        try {
            DoubanClient client = DoubanClient.getInstance(this);
            String resp = client.sendRequest(url, method, params, data);
            f fu = new f();
            HashMap<String, Object> map = fu.a(resp);

            // Unlike the share path, an empty map also counts as a failure here.
            if (map == null || map.size() <= 0) {
                if (d_3 != null) {
                    d_3.a(this, action, new Throwable(" response is null"));
                }
            } else if (map.containsKey("code")) {
                // 请求失败
                if (d_3 != null) {
                    d_3.a(this, action, new Throwable(resp));
                }
            } else {
                if (d_3 != null) {
                    // 请求完成
                    d_3.a(this, action, map);
                }
            }
        } catch (Throwable t) {
            if (d_3 != null) {
                // 操作出错
                d_3.a(this, 8, t);
            }
        }
    }

    /** 执行授权 */
    @Override
    protected final void a(String[] permissions) {
        DoubanClient client = DoubanClient.getInstance(this);
        client.setApiKeyAndSecret(apiKey, secret);
        client.setRedirectUri(redirectUri);
        client.setScopes(permissions);
        client.authorize(new DoubanAuthListener(this, client));
    }

    /** 获取用户资料 */
    @Override
    protected final void b(String url) {
        try {
            DoubanClient client = DoubanClient.getInstance(this);
            String resp = client.fetchUserInfo(url);
            f fp = new f();
            HashMap<String, Object> map = fp.a(resp);
            if (map == null) {
                // 用户资料缺失
                if (d_3 != null) {
                    d_3.a(this, 8, new Throwable(" response is null"));
                }
            } else if (map.containsKey("code")) {
                // 请求失败
                if (d_3 != null) {
                    d_3.a(this, 8, new Throwable(resp));
                }
            } else {
                // Profile fields are stored only for the authorized user's own profile. A null url
                // makes fetchUserInfo request "~me".
                if (url == null) {
                    c_3.a("nickname", String.valueOf(map.get("name")));
                    c_3.a("snsUserUrl", String.valueOf(map.get("alt")));
                    String icon = String.valueOf(map.get("large_avatar"));
                    // Avatar lookup order is large_avatar, then avatar, then small_avatar.
                    if (TextUtils.isEmpty(icon)) {
                        icon = String.valueOf(map.get("avatar"));
                        if (TextUtils.isEmpty(icon)) {
                            icon = String.valueOf(map.get("small_avatar"));
                        }
                    }
                    if (!TextUtils.isEmpty(icon)) {
                        c_3.a("icon", icon);
                    }
                    String verify = String.valueOf(map.get("desc"));
                    c_3.a("resume", verify);
                    Object obj = map.get("created");
                    String time = String.valueOf(cn.sharesdk.framework.c.a.a(String.valueOf(obj)));
                    c_3.a("snsregat", time);
                }

                if (d_3 != null) {
                    // 请求完成
                    d_3.a(this, 8, map);
                }
            }
        } catch (Throwable t) {
            if (d_3 != null) {
                // 操作出错
                d_3.a(this, 8, t);
            }
        }
    }

    /**
     * 已授权时为客户端设置授权信息并返回true，否则调用b(action, customer)并返回false
     * 
     * @param action 要执行的操作
     * @param customer 自定义参数
     */
    @Override
    protected final boolean a(int action, Object customer) {
        // The client is a shared singleton, so keys, redirect address and stored token are set
        // again before every authorized action.
        if (i()) {
            DoubanClient client = DoubanClient.getInstance(this);
            client.setApiKeyAndSecret(apiKey, secret);
            client.setRedirectUri(redirectUri);
            client.setAccessToken(c_3.a());
            return true;
        } else {
            b(action, customer);
            return false;
        }
    }

    @Override
    public final String c() {
        return PLATFORM_NAME;
    }

    @Override
    public final int b() {
        return 5;
    }

    @Override
    protected final void b(int action, int event, String json) {
        if (d_3 != null) {
            d_3.a(this, 2);
        }
    }

}
