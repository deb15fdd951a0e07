/*
 * Watches the login WebView for the redirect URI. Whether the redirect appears in onPageStarted or
 * in shouldOverrideUrlLoading, loading stops, the activity finishes authorization, and
 * handleRedirect turns the URL fragment into a Bundle for the listener's onComplete. It calls
 * onError instead when access_token or expires_in is absent or parsing throws.
 */
package cn.sharesdk.kaixin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.AuthorizeActivity;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;

public final class KaixinWebAuthorizer extends AuthorizeWebviewClient {
    public KaixinWebAuthorizer(AuthorizeActivity activity) {
        super(activity);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The prefix match against redirectUri ignores case. A matching load is stopped, so
        // the callback page never renders, and the token is read from the URL.
        if (url.toLowerCase().startsWith(redirectUri.toLowerCase())) {
            view.stopLoading();
            activity.finishAuthorize();
            handleRedirect(url);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    private void handleRedirect(String url) {
        if (listener != null) {
            if ((url.contains("access_token")) && (url.contains("expires_in"))) {
                Bundle values = new Bundle();
                String query;
                try {
                    // Everything after the first '#' is split on & and =. A pair with no value or
                    // with more than one '=' is skipped, and values are kept without URL decoding.
                    // With no '#', indexOf gives -1 and the whole URL is parsed.
                    query = url.substring(url.indexOf('#') + 1);
                    for (String name_value_pair : query.split("&")) {
                        String[] array = name_value_pair.split("=");
                        if (array.length == 2) {
                            values.putString(array[0], array[1]);
                        }
                    }
                } catch (Throwable t) {
                    listener.onError(new Throwable());
                    return;
                }
                listener.onComplete(values);
            } else {
                listener.onError(new Throwable());
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean flag;
        // Returning true stops the WebView from loading the redirect page itself.
        if (url.toLowerCase().startsWith(redirectUri.toLowerCase())) {
            view.stopLoading();
            activity.finishAuthorize();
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
