/*
 * Reacts to each page's load lifecycle in the browser view. onPageStarted shows the progress bar,
 * starts the loading animation, chooses the layout algorithm and viewport from the URL and the
 * scale setting, and blocks network images. onPageFinished hides the bar, stops the animation,
 * lets images load, updates the back and forward buttons, records the visit and shows the favicon.
 * onError only resets the icon and stops the animation.
 */
package com.veltafen.sklr.view;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.browser.PageCallback;
import com.veltafen.sklr.dao.HistoryDao;
import com.veltafen.sklr.model.WebHistory;
import com.veltafen.sklr.util.AppSettings;
import com.veltafen.sklr.sidebar.BrowserFragment;

import java.util.Calendar;

/**
 * 页面加载监听事件.
 */
final class PageLoadListener implements PageCallback {

	final MyWebView webView;
	final ProgressBar progressBar;
	final BrowserFragment toolbar;
	final AnimationDrawable loadingAnimation;
	final WebSettings webSettings;
	final ImageButton backButton;
	final ImageButton forwardButton;
	/**
	 * One record object, given at construction, is refilled and passed to saveVisit after each
	 * finished page.
	 */
	final WebHistory historyRecord;
	final HistoryDao historyDao;
	final EditText urlField;
	final FaviconHelper faviconHelper;

	PageLoadListener(MyWebView webView, ProgressBar progressBar,
			BrowserFragment toolbar, AnimationDrawable loadingAnimation,
			WebSettings webSettings, ImageButton backButton,
			ImageButton forwardButton, WebHistory historyRecord,
			HistoryDao historyDao, EditText urlField, FaviconHelper faviconHelper) {
		this.webView = webView;
		this.progressBar = progressBar;
		this.toolbar = toolbar;
		this.loadingAnimation = loadingAnimation;
		this.webSettings = webSettings;
		this.backButton = backButton;
		this.forwardButton = forwardButton;
		this.historyRecord = historyRecord;
		this.historyDao = historyDao;
		this.urlField = urlField;
		this.faviconHelper = faviconHelper;
	}

	@Override
	public final void onError() {
		System.out.println(">>>加载失败...");
		urlField.setCompoundDrawablesWithIntrinsicBounds(webView.context
				.getResources().getDrawable(R.drawable.ic_web), null, null,
				null);
		if (loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		progressBar.setVisibility(View.INVISIBLE);
		// pageLoaded is cleared here and set in onPageStarted, so it reads true while a load is in
		// progress.
		webView.pageLoaded = false;
		backButton.setEnabled(webView.canGoBack());
		forwardButton.setEnabled(webView.canGoForward());
		// 保存访问历史
		String title = view.getTitle();
		// A page with no title is stored under the literal name unknow.
		String webTitle = title == null ? "unknow" : title;
		historyRecord.setWebName(webTitle);
		historyRecord.setUrl(url);
		historyRecord.setVisitTime(Calendar.getInstance().getTime());
		historyDao.saveVisit(historyRecord);

		// The share button gets ic_share first and is switched to ic_sign_in when the address bar
		// has focus, so focus at load end decides the icon.
		toolbar.getShareButton().setBackgroundResource(R.drawable.ic_share);

		toolbar.setCurrentUrl(url);

		if (toolbar.getAddressBar().hasFocus()) {
			toolbar.getShareButton()
					.setBackgroundResource(R.drawable.ic_sign_in);
		}
		// 载入网页图片
		webSettings.setBlockNetworkImage(false);

		// Images blocked in onPageStarted are allowed again just above. The bar is shown again
		// after every load but the first when the fullscreen setting is on.
		if (!webView.firstLoad
				&& AppSettings.getInstance(webView.context)
						.isWebviewFullscreen()) {
			toolbar.setBarVisible(true);
		}

		// A null favicon makes createIcon return the generic ic_web icon.
		urlField.setCompoundDrawablesWithIntrinsicBounds(
				faviconHelper.createIcon(webView.getFavicon()), null, null,
				null);
		if (loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}

		System.out.println(">>>加载完成...");
	}

	@Override
	public final void onPageStarted(String url) {
		progressBar.setVisibility(View.VISIBLE);
		webView.pageLoaded = true;
		// 更新loading动画状态
		Drawable leftDrawable = toolbar.getAddressBar()
				.getCompoundDrawables()[0];

		// The current left drawable is kept and the loading animation is placed in the right slot.
		toolbar.getAddressBar().setCompoundDrawablesWithIntrinsicBounds(
				leftDrawable, null, loadingAnimation, null);
		if (!loadingAnimation.isRunning()) {
			loadingAnimation.start();
		}

		// 根据配置选择网页排版方式
		// 获取网页缩放设置
		if (!MyWebView.isMobileSiteUrl(url)) {
			// For URLs not matched by isMobileSiteUrl, any scale type other than 1 fits the page
			// into one column without a wide viewport; type 1 keeps the normal layout with a wide
			// viewport.
			if (AppSettings.getInstance(webView.context).getWebviewScaleType() != 1) {// 单列布局
				// 排版到手机屏幕大小
				webSettings
						.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				webSettings.setUseWideViewPort(false);
			} else {
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				webSettings.setUseWideViewPort(true);
			}
		}else{
			// Mobile-site URLs get the normal layout with a wide viewport whatever the scale type.
			if (AppSettings.getInstance(webView.context).getWebviewScaleType() != 1) {
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				webSettings.setUseWideViewPort(true);
			} else {
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				webSettings.setUseWideViewPort(true);
			}
		}

		// 禁止加载网络图片
		webSettings.setBlockNetworkImage(true);
	}
}
