package cn.sharesdk.kaixin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.g;
import cn.sharesdk.framework.authorize.l;

public final class KaixinWebAuthorizer extends g {
    public KaixinWebAuthorizer(l paramAuthorizeInfo) {
        super(paramAuthorizeInfo);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The prefix match against the redirect URI b ignores case. A matching load is stopped, so
        // the callback page never renders, and the token is read from the URL.
        if (url.toLowerCase().startsWith(b.toLowerCase())) {
            view.stopLoading();
            a_3.j();
            handleRedirect(url);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    private void handleRedirect(String url) {
        if (c != null) {
            // Both names must appear somewhere in the URL, or the listener gets an error.
            if ((url.contains("access_token")) && (url.contains("expires_in"))) {
                Bundle values = new Bundle();
                String query;
                try {
                    // The pairs follow '#'; for example, "...#access_token=x&expires_in=3600"
                    // yields both keys. Pairs that do not split into exactly two parts are
                    // dropped. Without '#', the whole URL is split.
                    query = url.substring(url.indexOf('#') + 1);
                    for (String name_value_pair : query.split("&")) {
                        String[] array = name_value_pair.split("=");
                        if (array.length == 2) {
                            values.putString(array[0], array[1]);
                        }
                    }
                } catch (Throwable t) {
                    c.a(new Throwable());
                    return;
                }
                c.a(values);
            } else {
                c.a(new Throwable());
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean flag;
        // Returning true keeps the WebView from loading the redirect URI itself.
        if (url.toLowerCase().startsWith(b.toLowerCase())) {
            view.stopLoading();
            a_3.j();
            handleRedirect(url);
            flag = true;
        }
        else
        {
            flag = super.shouldOverrideUrlLoading(view, url);
        }
        return flag;
    }
}
