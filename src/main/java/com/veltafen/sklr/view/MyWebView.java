/*
 * A WebView set up after inflation by initWebView, which creates ClientImpl and ChromeClientImpl
 * and applies text, zoom and layout settings from AppSettings. It then attaches PageLoadListener
 * and ChromeCallbackListener as their callbacks and loads the first page. initWebView must run
 * before the view is used, since the clients and callbacks are only set there. isMobileSiteUrl is
 * a static string test usable without an instance.
 */
package com.veltafen.sklr.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ZoomButtonsController;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.browser.ChromeClientImpl;
import com.veltafen.sklr.browser.ClientImpl;
import com.veltafen.sklr.dao.HistoryDao;
import com.veltafen.sklr.model.WebHistory;
import com.veltafen.sklr.util.AppSettings;
import com.veltafen.sklr.sidebar.BrowserFragment;

import java.lang.reflect.Field;

public class MyWebView extends WebView {
    final Context context;
    /**
     * Only their initial values are assigned in this class; isPageLoaded reports pageLoaded.
     */
    boolean firstLoad = true;
    boolean pageLoaded = false;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * url must not be null, because contains on null throws NullPointerException; the test is a
     * plain substring or exact match, so case and query strings matter.
     */
    public static boolean isMobileSiteUrl(String url) {
        return url.contains(".mobilesite.example/m/") || url.contains("m.mobilesite.example")
                || url.equals("http://192.168.1.45/indexm.aspx");
    }

    public final void initWebView(final BrowserFragment host, EditText addressBar,
            final ProgressBar progressBar, ImageButton backBtn,
            ImageButton forwardBtn, HistoryDao dao, String urlStr) {
        final AnimationDrawable loading = (AnimationDrawable) context
                .getResources().getDrawable(R.drawable.anim_loader);
        // The clients are only reachable afterwards through the WebView and the callbacks set
        // below.
        final ClientImpl client = new ClientImpl(context);
        final ChromeClientImpl chromeClient = new ChromeClientImpl();

        setWebViewClient(client);
        setWebChromeClient(chromeClient);

        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        requestFocus(View.FOCUS_DOWN);

        // Favicons are stored in the app's private "icons" directory, which getDir creates if it
        // is absent.
        String databasePath = context.getDir("icons", Context.MODE_PRIVATE)
                .getPath();
        WebIconDatabase.getInstance().open(databasePath);

        WebSettings webSettings = getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSupportZoom(true);
        webSettings.setNeedInitialFocus(false);
        webSettings.setLoadWithOverviewMode(true);

        // Same mapping as MenuPopupWindow.toggleScaleType: 1 gives normal layout with a wide
        // viewport, and any other value gives a single column.
        if (AppSettings.getInstance(context).getWebviewScaleType() == 1) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webSettings.setUseWideViewPort(true);
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setUseWideViewPort(false);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // API 11 and up can hide the zoom buttons while keeping built-in pinch zoom.
        if (Build.VERSION.SDK_INT >= 11) {
            getSettings().setDisplayZoomControls(false);
        } else {
            // Older releases lack that setting, so the private zoom controller field is replaced
            // by reflection with one whose controls are hidden; if the field is absent or
            // inaccessible, the error is printed and the default buttons stay.
            try {
                Field mZoomButtonsControllerField = WebView.class
                        .getDeclaredField("mZoomButtonsController");
                mZoomButtonsControllerField.setAccessible(true);
                ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
                        this);
                mZoomButtonsController.getZoomControls()
                        .setVisibility(View.GONE);
                mZoomButtonsControllerField.set(this, mZoomButtonsController);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        final FaviconHelper favHelper = new FaviconHelper(host.getActivity());
        // A single WebHistory instance is created per initWebView call and handed to the page
        // listener.
        final WebHistory historyRecord = new WebHistory();

        client.setPageCallback(new PageLoadListener(this, progressBar, host,
                loading, webSettings, backBtn, forwardBtn, historyRecord, dao,
                addressBar, favHelper));
        chromeClient.setCallback(new ChromeCallbackListener(this, host,
                progressBar));

        // null means no explicit address, so the stored home page is opened.
        if (urlStr == null) {
            loadUrl(AppSettings.getInstance(context).getHomePage());
        } else {
            loadUrl(urlStr);
        }
    }

    public final boolean isPageLoaded() {
        return pageLoaded;
    }
}
