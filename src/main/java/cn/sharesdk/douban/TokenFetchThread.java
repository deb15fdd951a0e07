/*
 * Exchanges the authorization code for a token off the UI thread and reports the outcome to the
 * web page's listener. A reply with a code key is an error, one with access_token is success and
 * is converted to a string Bundle, and anything else, including the empty reply, is a generic
 * error.
 */
package cn.sharesdk.douban;

import android.os.Bundle;

import cn.sharesdk.framework.buffer.JsonConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 获取令牌的线程
 */
final class TokenFetchThread extends Thread {
    final DoubanWebPage owner;
    final String authCode;

    /**
     * 构造函数
     * 
     * @param owner 授权页面
     * @param authCode 用户授权返回的code
     */
    TokenFetchThread(DoubanWebPage owner, String authCode) {
        this.owner = owner;
        this.authCode = authCode;
    }

    @Override
    public final void run() {
        DoubanClient client = DoubanClient.getInstance(owner.platform);
        try {
            String response = client.requestAccessToken(authCode);
            // If fromJson returns null, the containsKey call below throws and the catch reports it
            // as an error.
            HashMap<String, Object> map = new JsonConverter().fromJson(response);

            if (map.containsKey("code")) {
                String msg = (String) map.get("msg");
                String code = String.valueOf(map.get("code"));
                String request = (String) map.get("request");

                if (owner.listener != null) {
                    // 授权失败
                    String error = msg + " (" + code + "): " + request ;
                    owner.listener.onError(new Throwable(error));
                }
            } else if (map.containsKey("access_token")) {
                Bundle values = new Bundle();
                Set<Map.Entry<String, Object>> entrys = map.entrySet();
                for (Map.Entry<String, Object> en : entrys) {
                    // Every value becomes a string, which DoubanAuthListener.onComplete then reads
                    // back, parsing expires_in as an int.
                    values.putString(en.getKey(), String.valueOf(en.getValue()));
                }
                if (owner.listener != null) {
                    // 授权成功
                    owner.listener.onComplete(values);
                }
            } else if (owner.listener != null) {
                // 授权失败
                owner.listener.onError(new Throwable());
            }
        } catch (Throwable t) {
            if (owner.listener != null) {
                // 授权失败
                owner.listener.onError(t);
            }
        }
    }

}
