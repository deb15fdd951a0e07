/*
 * Hosts the main browser screen: a title bar with an address field and right button, a MyWebView
 * with a progress bar, a find bar, a bottom navigation bar and a popup menu. onCreateView inflates
 * the layout. onActivityCreated then binds the views and attaches small listener classes that each
 * hold this fragment and read or write its package fields: currentUrl, exitPending, findBarActive
 * and barHeight. Typed addresses reach the web view through loadUrl, which either normalizes them
 * or turns them into a search URL. When the fullscreen setting is on, the bars hide and show with
 * animations around touches and the popup.
 */
package com.veltafen.sklr.sidebar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.MainActivity;
import com.veltafen.sklr.dao.HistoryDao;
import com.veltafen.sklr.util.AppSettings;
import com.veltafen.sklr.util.BarAnimations;
import com.veltafen.sklr.util.BrowserConfig;
import com.veltafen.sklr.util.DatabaseHelper;
import com.veltafen.sklr.view.MenuPopupWindow;
import com.veltafen.sklr.view.MyWebView;

public final class BrowserFragment extends Fragment {
    /**
     * This is null until onActivityCreated assigns it, so no listener that uses it may run before
     * then.
     */
    MainActivity mainActivity;

    private View rootView;
    private View titleBar;
    LinearLayout bottomBar;
    private ImageView showBarButton;
    /**
     * Starts true in the constructor. setBarVisible checks it so that repeated hide or show calls
     * do nothing and don't replay animations.
     */
    private boolean barShown;

    EditText addressBar;
    Button shareButton;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton homeButton;
    private ImageButton refreshButton;
    private ImageButton settingsButton;
    private ImageButton downloadButton;

    private ProgressBar progressBar;
    MyWebView webView;
    
    MenuPopupWindow menuPopup;
    /** 底部查找工具条 */
    LinearLayout findBar;
    EditText keywordInput;
    /** 查找工具条是否激活 */
    boolean findBarActive = false;

    /** 当前页面的url */
    String currentUrl;
    /** 短时间内再按一次退出 */
    boolean exitPending = false;
    /**
     * Passed to initWebView once, in onActivityCreated, so it has to be set before that runs.
     */
    public String homeUrl;
    
    /** 底部栏高度 */
    int barHeight;
    private final int defaultWidth = 320;

    private InputMethodManager inputMethodManager;
    
    public BrowserFragment() {
        super();
        barShown = true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onActivityCreated looks up every child view in rootView, so it depends on this having run first.
        rootView = inflater.inflate(R.layout.frag_center_content, null);
        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must be a MainActivity; any other host makes this cast throw
        // ClassCastException.
        mainActivity = (MainActivity) getActivity();
        titleBar = rootView.findViewById(R.id.commTitle_frag_center_content);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.llBottomBar_frag_center_content);
        showBarButton = (ImageView) rootView.findViewById(R.id.imgbtnShowBar_frag_center_content);
        // The bar's height is not known until layout, so BarLayoutListener records it later. Until
        // then barHeight is 0.
        bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(
                                                          new BarLayoutListener(this));
        addressBar = (EditText) rootView.findViewById(R.id.editAddressBar_comm_title);
        // The address bar has no focus here, so this text never reaches currentUrl through
        // AddressTextWatcher.
        addressBar.setText(mainActivity.getString(R.string.app_name));
        addressBar.setSelectAllOnFocus(true);
        addressBar.addTextChangedListener(new AddressTextWatcher(this));
        addressBar.setOnFocusChangeListener(new AddressFocusListener(this));

        shareButton = (Button) rootView.findViewById(R.id.btnRight_comm_title);
        backButton = (ImageButton) rootView
                .findViewById(R.id.imgbtnBack_fragment_center_content);
        forwardButton = (ImageButton) rootView
                .findViewById(R.id.imgbtnForward_fragment_center_content);
        homeButton = (ImageButton) rootView
                .findViewById(R.id.imgbtnHome_fragment_center_content);
        refreshButton = (ImageButton) rootView
                .findViewById(R.id.imgbtnRefresh_fragment_center_content);
        settingsButton = (ImageButton) rootView
                .findViewById(R.id.imgbtnSettings_fragment_center_content);
        downloadButton = (ImageButton) rootView
                .findViewById(R.id.imgbtnDownload_fragment_center_content);
        progressBar = (ProgressBar) rootView
                .findViewById(R.id.progbarLoad_fragment_center_content);
        webView = (MyWebView) rootView
                .findViewById(R.id.webMain_fragment_center_content);
        // The web view receives this fragment, the widgets it updates, a HistoryDao over a new
        // DatabaseHelper, and homeUrl.
        webView.initWebView(this, addressBar, progressBar,
                backButton, forwardButton, new HistoryDao(
                        new DatabaseHelper(mainActivity)), homeUrl);
        // 查找工具条
        findBar = (LinearLayout) rootView
                .findViewById(R.id.llFind_fragment_center_content);
        keywordInput = (EditText) rootView
                .findViewById(R.id.editKeyword_fragment_center_content);

        int screenWidth = mainActivity.getWindowManager()
                .getDefaultDisplay().getWidth();
        // The popup starts one pixel wider than the display width. BrowserCallback resets the
        // width on each orientation change.
        menuPopup = new MenuPopupWindow(mainActivity, screenWidth + 1,
                webView, this);

        // One click listener serves every button and tells them apart by view id. The same applies
        // to the touch listener below.
        rootView.findViewById(R.id.btnLeft_comm_title).setOnClickListener(
                clickListener);
        shareButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        forwardButton.setOnClickListener(clickListener);
        homeButton.setOnClickListener(clickListener);
        refreshButton.setOnClickListener(clickListener);
        settingsButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);

        webView.setOnTouchListener(touchListener);
        addressBar.setOnTouchListener(touchListener);
        keywordInput.setOnTouchListener(touchListener);
        addressBar.setOnKeyListener(keyListener);
        // Routes the activity's back, menu, touch and configuration events to BrowserCallback.
        mainActivity.setBackHandler(new BrowserCallback(this));
        showBarButton.setOnClickListener(clickListener);
        // hideKeyboard depends on this manager, so it only works after onActivityCreated has
        // finished.
        inputMethodManager =  (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Field listeners are built when the fragment is constructed, before onActivityCreated attaches them
     * to views.
     */
    private final View.OnClickListener clickListener = new BrowserClickListener(
            BrowserFragment.this);

    /**
     * 显示或隐藏弹出菜单，全屏模式下同时切换工具栏
     */
    public final void toggleMenuPopup() {
        // In fullscreen mode, opening the popup shows the bars and closing it hides them again,
        // because setBarVisible(true) means hide.
        if (menuPopup.isShowing()) {
            AppSettings sett = AppSettings.getInstance(mainActivity);
            if (sett.isWebviewFullscreen()) {
                setBarVisible(true);
            }
            menuPopup.dismiss();
        } else {
            AppSettings sett = AppSettings.getInstance(mainActivity);
            if (sett.isWebviewFullscreen()) {
                setBarVisible(false);
            }
            // Offset from the bottom edge by the bar height plus 5 px. For example, a 96 px bar
            // gives 101 px. The offset is 5 px if no layout has happened yet.
            menuPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, barHeight + 5);
        }
    }

    public final void hideKeyboard() {
        // Acts only when the input method is active and some view holds focus; the keyboard is
        // hidden for that view's window.
        if (inputMethodManager.isActive()) {
            if (mainActivity.getCurrentFocus() != null) {
                IBinder windowToken = mainActivity.getCurrentFocus().getWindowToken();
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
                System.out.println(">>>关闭软键盘-----------");
            }
        }
    }

    private final View.OnTouchListener touchListener = new BrowserTouchListener(BrowserFragment.this);
    
    private final View.OnKeyListener keyListener = new BrowserKeyListener(BrowserFragment.this);

    final void loadUrl(String target) {
        // Clearing focus first runs AddressFocusListener's blur handling with the old currentUrl.
        // It also stops AddressTextWatcher from copying later changes to the bar into currentUrl.
        addressBar.clearFocus();
        // A null target loads nothing and leaves currentUrl unchanged.
        if (target == null) {
            return;
        } else if (BrowserConfig.hasDomain(target)) {
            currentUrl = BrowserConfig.normalizeUrl(target);
        } else {
            currentUrl = BrowserConfig.buildSearchUrl(mainActivity, target);
        }
        webView.loadUrl(currentUrl);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Codes 1 and 2 load the "loadUrl" extra straight into
        // the web view, skipping currentUrl, and return without calling super. Codes 4 and 5 go
        // through loadUrl.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2:
                    webView.loadUrl(data.getStringExtra("loadUrl"));
                    return;
                case 4:
                    String scanResult = data.getStringExtra("scanResult");
                    loadUrl(scanResult);
                    break;
                case 5:
                    String testUrl = data.getStringExtra("loadUrl");
                    loadUrl(testUrl);
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The argument true hides the bars and false shows them. When the find bar is active, it moves
     * in or out in place of the title bar. The show-bar button is visible only while the bars are
     * hidden.
     */
    public final void setBarVisible(boolean hide) {
        if (!hide) {
            if (!barShown) {
                // show bars
                if (findBarActive) {
                    findBar.startAnimation(BarAnimations.getInstance().topIn);
                    findBar.setVisibility(View.VISIBLE);
                } else {
                    titleBar.startAnimation(BarAnimations.getInstance().topIn);
                    titleBar.setVisibility(View.VISIBLE);
                }
                bottomBar.startAnimation(BarAnimations.getInstance().bottomIn);
                bottomBar.setVisibility(View.VISIBLE);
                showBarButton.setVisibility(View.INVISIBLE);
                barShown = true;
            }
        } else {
            if (barShown) {
                // hide bars
                if (findBarActive) {
                    findBar.startAnimation(BarAnimations.getInstance().topOut);
                    findBar.setVisibility(View.GONE);
                } else {
                    titleBar.startAnimation(BarAnimations.getInstance().topOut);
                    titleBar.setVisibility(View.GONE);
                }
                bottomBar.startAnimation(BarAnimations.getInstance().bottomOut);
                bottomBar.setVisibility(View.GONE);
                showBarButton.setVisibility(View.VISIBLE);
                barShown = false;
            }
        }
    }

    /**
     * Sets the address used by later comparisons and loads without loading anything itself.
     */
    public final void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    // ------------------Getter------------------------//
    public final Button getShareButton() {
        return shareButton;
    }

    public final MyWebView getWebView() {
        return webView;
    }

    public final EditText getAddressBar() {
        return addressBar;
    }

}
