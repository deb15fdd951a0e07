package cn.sharesdk.douban;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.g;
import cn.sharesdk.framework.authorize.l;
import cn.sharesdk.framework.b_2;

public final class DoubanWebPage extends g {
    // 是否已处理过回调地址
    private boolean handledRedirect;
    b_2 platform;

    public DoubanWebPage(l authPageFlow) {
        super(authPageFlow);
        platform = authPageFlow.n().d();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // When a URL starting with b begins loading, loading is stopped and its query parameters
        // are read instead of showing the page.
        if (url.startsWith(b)) {
            view.stopLoading();

            a_3.j();

            // Only the first matching URL is handled, so the code is exchanged and c notified at
            // most once.
            if (handledRedirect) {
                return;
            }
            handledRedirect = true;

            // 取出URL后面的参数值串
            Bundle values = cn.sharesdk.framework.c.a.d(url);

            // access_denied is reported through c.a() as a cancel; any other error passes its text
            // on. The token exchange does network I/O, so it runs on its own thread.
            if (values.containsKey("error")) {
                String error = values.getString("error");
                if ("access_denied".equals(error)) {
                    // 用户拒绝授权
                    if (c != null) {
                        c.a();
                    }
                } else {
                    // 其他因素出错
                    if (c != null) {
                        // 授权失败
                        c.a(new Throwable(error));
                    }
                }
            } else if (values.containsKey("code")) {
                // 获得用户授权返回的CODE
                String code = values.getString("code");

                // 获取令牌
                new TokenFetchThread(this, code).start();
            } else {
                // 授权失败
                if (c != null) {
                    c.a(new Throwable());
                }
            }
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

}
