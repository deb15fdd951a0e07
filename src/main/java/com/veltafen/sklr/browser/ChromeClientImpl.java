/*
 * Forwards WebChromeClient progress, icon and title events to a single optional ChromeCallback set
 * through setCallback; while none is set, the events only reach the superclass. The icon bitmap
 * and title text are not forwarded, so a receiver reads what it needs from the WebView.
 */
package com.veltafen.sklr.browser;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ChromeClientImpl extends WebChromeClient {
    private ChromeCallback callback;

    public final void setCallback(ChromeCallback cb) {
        callback = cb;
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);

        if (callback != null) {
            // progress is the 0 to 100 load value reported by the WebView.
            callback.onProgress(progress);
        }
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        if (callback != null) {
            callback.onIconReceived();
        }
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (callback != null) {
            callback.onTitleReceived(view);
        }
    }

}
