/*
 * Routes WebView navigation events to an optional PageCallback and intercepts links ending in .apk
 * or .ipa, starting an ApkDownloadThread to ask about saving them instead of navigating. Every
 * other link is loaded in the same WebView. The context field is package-private because the
 * download classes take their Context from this client.
 */
package com.veltafen.sklr.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ClientImpl extends WebViewClient {
    private PageCallback pageCallback;
    final Context context;

    public ClientImpl(Context context) {
        this.context = context;
    }

    public final void setPageCallback(PageCallback callback) {
        pageCallback = callback;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // With no callback set, page events only reach the superclass.
        if (pageCallback != null) {
            pageCallback.onPageFinished(view, url);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (pageCallback != null) {
            pageCallback.onPageStarted(url);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (pageCallback != null) {
            pageCallback.onError();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, final String url) {
        // The suffix test is case-sensitive and applies to the whole string, so "x.APK" or
        // "x.apk?v=1" are loaded as pages.
        if (url.endsWith(".apk") || url.endsWith(".ipa")) {
            // download file , ask whether or not to download
            new ApkDownloadThread(this, url).start();
            // Returning true stops the WebView from navigating to the file.
            return true;
        }

        // Loading here and returning true keeps every other link inside this WebView.
        webView.loadUrl(url);
        return true;
    }

}
