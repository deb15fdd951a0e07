/*
 * Receives page start, page finish and load error events from ClientImpl.
 */
package com.veltafen.sklr.browser;

import android.webkit.WebView;

public interface PageCallback {
    void onPageStarted(String url);

    void onPageFinished(WebView view, String url);

    void onError();
}
