/*
 * Receives page progress, icon and title events from ChromeClientImpl.
 */
package com.veltafen.sklr.browser;

import android.webkit.WebView;

public interface ChromeCallback {
    void onProgress(int progress);

    void onIconReceived();

    void onTitleReceived(WebView view);
}
