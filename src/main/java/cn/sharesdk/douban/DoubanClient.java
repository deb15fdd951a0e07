/*
 * Holds one process-wide OAuth client for Douban: setters store the key, secret, redirect URI,
 * scopes and token that every request then reads. authorize opens a DoubanWebPage, which exchanges
 * the returned code through requestAccessToken, and the resulting token comes back here through
 * setAccessToken. postStatus, fetchUserInfo and sendRequest each send the token as a Bearer
 * Authorization header, so calling them before a token is set sends the text "Bearer null".
 */
package cn.sharesdk.douban;

import cn.sharesdk.framework.OAuthBase;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;
import cn.sharesdk.framework.network.HttpHelper;
import cn.sharesdk.framework.network.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 豆瓣开放平台客户端
 */
public final class DoubanClient extends OAuthBase {
    private static DoubanClient instance;
    
    public static DoubanClient getInstance(Platform platform) {
        // Lazily creates the single instance; the platform given on the first call is the one
        // kept, and later arguments are ignored.
        if (instance == null) {
            instance = new DoubanClient(platform);
        }
        return instance;
    }
    
    
    // 默认的权限列表
    private static final String[] DEFAULT_SCOPES = new String[]{
        "shuo_basic_r",
        "shuo_basic_w",
        "community_advanced_doumail_r",
        "community_advanced_doumail_w",
        "douban_basic_common",
        "community_basic_note",
        "community_basic_photo",
        "book_basic_r",
        "movie_basic_r",
        "music_basic_r",
        "event_basic_r",
        "event_basic_w",
    };
    
    private String clientId;
    private String clientSecret;
    private HttpHelper httpHelper;
    private String accessToken;
    private String[] scopes;
    private String redirectUri;
    
    private DoubanClient(Platform platform) {
        super(platform);
        httpHelper = HttpHelper.getInstance();
    }
    
    @Override
    public AuthorizeWebviewClient getAuthorizeWebviewClient(AuthorizeActivity flow) {
        return new DoubanWebPage(flow);
    }

    @Override
    public String getRedirectUri() {
        return redirectUri;
    }

    /**
     * 执行HTTP请求
     * 
     * @param url 请求地址URL
     * @param method 请求方法，GET or POST
     * @param params 请求参数
     * @param data HTTP POST请求下的数据
     * @return 响应字符串
     */
    public String sendRequest(String url, String method, HashMap<String, String> params,
            HashMap<String, Object> data) {
        String result = null;
        // Returns null when method is null or is neither GET nor POST, compared without case, so
        // "post" works. Params values go through String.valueOf, and the data pair is passed only
        // on POST.
        if (method != null) {
            ArrayList<NameValuePair> ps = null;
            if (params != null && params.size() > 0) {
                ps = new ArrayList<NameValuePair>();
                Set<Map.Entry<String, String>> entrys = params.entrySet();
                for (Map.Entry<String, String> en : entrys) {
                    NameValuePair h = new NameValuePair(en.getKey(), String.valueOf(en.getValue()));
                    ps.add(h);
                }
            }
            
            NameValuePair pt = null;
            if (data != null && data.size() > 0) {
                Set<Map.Entry<String, Object>> entrys = data.entrySet();
                for (Map.Entry<String, Object> en : entrys) {
                    pt = new NameValuePair(en.getKey(), en.getValue());
                }
            }
            
            ArrayList<NameValuePair> hDataList = new ArrayList<NameValuePair>();
            NameValuePair header;
            header = new NameValuePair("Authorization", "Bearer " + accessToken);
            hDataList.add(header);
            
            if ("GET".equals(method.toUpperCase())) {
                result = httpHelper.requestGet(url, ps, hDataList);
            } else if ("POST".equals(method.toUpperCase())) {
                result = httpHelper.requestPost(url, ps, pt, hDataList);
            }
        }
        return result;
    }
    
    /**
     * 授权
     * 
     * @param listener 回调
     */
    public void authorize(AuthorizeListener listener) {
        startAuthorize(listener);
    }
    
    /**
     * 设置重定向的URI
     * 
     * @param uri 重定向的URI
     */
    public void setRedirectUri(String uri) {
        redirectUri = uri;
    }
    
    /**
     * 设置ApiKey和Secret
     * 
     * @param clientId client_id
     * @param clientSecret client_secret
     */
    public void setApiKeyAndSecret(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
    
    /**
     * 设置用到的权限
     * 
     * @param scopes 权限列表
     */
    public void setScopes(String[] scopes) {
        this.scopes = scopes;
    }

    /** 返回获取token的url */
    @Override
    public String getAuthorizeUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("/service/auth2/auth?");
        sb.append("client_id=").append(clientId).append('&');
        sb.append("redirect_uri=").append(redirectUri).append('&');
        sb.append("scope=");
        // Null scopes, as when doAuthorize gets null permissions, fall back to DEFAULT_SCOPES; an
        // empty array gives an empty scope value.
        String[] scopes = this.scopes != null ? this.scopes : DEFAULT_SCOPES;
        for (int i = 0; i < scopes.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(scopes[i]);
        }
        sb.append('&');
        sb.append("response_type=code");
        cn.sharesdk.framework.Statistics.recordApi("/service/auth2/auth", getPlatformType());
        return "https://www.douban.com" + sb.toString();
    }

    /**
     * 请求access_token
     * 
     * @param code 用户授权时，返回的code
     * @return 响应字符串
     */
    public String requestAccessToken(String code) {
        // Exchanges the code with the authorization_code grant, using the same clientId and
        // redirectUri as the authorize URL.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("client_id", clientId));
        params.add(new NameValuePair("client_secret", clientSecret));
        params.add(new NameValuePair("redirect_uri", redirectUri));
        params.add(new NameValuePair("grant_type", "authorization_code"));
        params.add(new NameValuePair("code", code));
        
        String uri = "https://www.douban.com/service/auth2/token";
        String result = httpHelper.httpPost(uri, params, "/service/auth2/token", getPlatformType());
        // An empty or null reply becomes "{}", which parses to a map with neither code nor
        // access_token, so TokenFetchThread reports a bare onError.
        if (result == null || result.length() <= 0) {
            result = "{}";
        }
        return result;
    }

    /**
     * 发布一条广播
     * 
     * @param text 广播的内容
     * @param picture 要发布的图片。如果为null，则发布纯文本状态
     * @return 响应字符串
     */
    public String postStatus(String text, String picture) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The app's clientId is sent as source; image is added only when a picture path is given,
        // otherwise the post is text only.
        params.add(new NameValuePair("source", clientId));
        params.add(new NameValuePair("text", text));
        NameValuePair image = null;
        if (picture != null) {
            image = new NameValuePair("image", picture);
        }

        ArrayList<NameValuePair> hDataList = new ArrayList<NameValuePair>();
        NameValuePair header;
        header = new NameValuePair("Authorization", "Bearer " + accessToken);
        hDataList.add(header);
        
        String url = "https://api.douban.com/shuo/v2/statuses/";
        String id = "/shuo/v2/statuses/";
        return httpHelper.httpPost(url, params, image, hDataList, id, getPlatformType());
    }

    /**
     * 设置要访问资源的AccessToken
     * 
     * @param accessToken 授权的accessToken
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * 获取用户资料
     * 
     * @param uid 指定要获取的用户的id
     * @return 响应字符串
     */
    public String fetchUserInfo(String uid) {
        ArrayList<NameValuePair> hDataList = new ArrayList<NameValuePair>();
        NameValuePair header;
        header = new NameValuePair("Authorization", "Bearer " + accessToken);
        hDataList.add(header);
        
        // A null uid selects the ~me path, which doUserInfo treats as the signed-in user's own
        // profile; the path also serves as the id passed with the request.
        String sign = "/v2/user/" + (uid != null ? uid : "~me");
        String uri = "https://api.douban.com" + sign;
        return httpHelper.httpGet(uri, null, hDataList, sign, getPlatformType());
    }
    
}
