/*
 * Passes web-page chrome events to the browser UI, sending load progress to the progress bar and
 * the page title to the address bar.
 */
package com.veltafen.sklr.view;

import android.webkit.WebView;
import android.widget.ProgressBar;

import com.veltafen.sklr.browser.ChromeCallback;
import com.veltafen.sklr.sidebar.BrowserFragment;

final class ChromeCallbackListener implements ChromeCallback {

	final MyWebView webView;
	final BrowserFragment toolbar;
	final ProgressBar progressBar;

	ChromeCallbackListener(MyWebView webView, BrowserFragment toolbar,
			ProgressBar progressBar) {
		this.webView = webView;
		this.toolbar = toolbar;
		this.progressBar = progressBar;
	}

	@Override
	public final void onIconReceived() {
		System.out.println("---获取到图标...-----");
	}

	@Override
	public final void onProgress(int progress) {
		// The bar is set to 100 times the reported value, so a progress of 42 sets it to 4200.
		progressBar.setProgress(progress * 100);
	}

	@Override
	public final void onTitleReceived(WebView webView) {
		// Skipped while the address bar has focus, so text the user is typing is not replaced.
		if (!toolbar.getAddressBar().hasFocus()) {
			toolbar.getAddressBar().setText(webView.getTitle());
		}
	}
}
