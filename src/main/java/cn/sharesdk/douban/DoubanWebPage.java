package cn.sharesdk.douban;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;

public final class DoubanWebPage extends AuthorizeWebviewClient {
    // 是否已处理过回调地址
    private boolean handledRedirect;
    Platform platform;

    public DoubanWebPage(AuthorizeActivity authPageFlow) {
        super(authPageFlow);
        platform = authPageFlow.getHost().getPlatform();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // When a URL starting with redirectUri starts, loading is stopped and its query parameters
        // are read instead of showing the page.
        if (url.startsWith(redirectUri)) {
            view.stopLoading();

            activity.finishAuthorize();

            // Only the first matching URL is handled, so the code is exchanged and reported at
            // most once.
            if (handledRedirect) {
                return;
            }
            handledRedirect = true;

            // 取出URL后面的参数值串
            Bundle values = cn.sharesdk.framework.buffer.Util.parseUrl(url);

            // access_denied is reported through listener.onCancel(); any other error passes its text
            // on. The token exchange does network I/O, so it runs on its own thread.
            if (values.containsKey("error")) {
                String error = values.getString("error");
                if ("access_denied".equals(error)) {
                    // 用户拒绝授权
                    if (listener != null) {
                        listener.onCancel();
                    }
                } else {
                    // 其他因素出错
                    if (listener != null) {
                        // 授权失败
                        listener.onError(new Throwable(error));
                    }
                }
            } else if (values.containsKey("code")) {
                // 获得用户授权返回的CODE
                String code = values.getString("code");

                // 获取令牌
                new TokenFetchThread(this, code).start();
            } else {
                // 授权失败
                if (listener != null) {
                    listener.onError(new Throwable());
                }
            }
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

}
