/*
 * Builds a grid popup menu for the browser from parallel text and icon arrays, and carries out
 * each entry's action against the WebView, the hosting BrowserFragment and AppSettings. Items 8
 * (full screen) and 9 (scale) change label and icon with the stored settings: their toggles write
 * the setting, patch the arrays and rebuild the adapter. MenuKeyListener and MenuItemClickListener
 * receive this window and call back into its package-private members. firstKey is state shared
 * between the key listener and dismiss().
 */
package com.veltafen.sklr.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.BookmarkMgrActivity;
import com.veltafen.sklr.activity.WebHistoryActivity;
import com.veltafen.sklr.util.AppSettings;
import com.veltafen.sklr.sidebar.BrowserFragment;
import com.veltafen.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("InflateParams")
public final class MenuPopupWindow extends PopupWindow {
    /**
     * Indexes must line up with menuIcons. Entries 8 and 9 are overwritten by updateFullScreenText
     * and updateScaleText, so their literal values only last until the constructor runs.
     */
    private final String[] menuTexts = {"添加书签", "书签", "历史", "设为首页", "二维码", "分享", "下载管理", "搜索引擎",
            "全屏", "缩放排版", "帮助", "退出"};
    /**
     * Must be as long as menuTexts, since buildMenuAdapter reads menuIcons[i] for every text
     * index.
     */
    private final int[] menuIcons = {R.drawable.menu_add_to_bookmark,
            R.drawable.menu_bookmark, R.drawable.menu_history, R.drawable.menu_sethome,
            R.drawable.menu_scan_qrcode, R.drawable.menu_sharepage, R.drawable.menu_downmanager,
            R.drawable.menu_syssettings, R.drawable.menu_full_screen,
            R.drawable.menu_screen_auto, R.drawable.menu_help, R.drawable.menu_quit};
    final Context context;
    private final View.OnKeyListener keyListener = new MenuKeyListener(this);
    private final AdapterView.OnItemClickListener itemClickListener = new MenuItemClickListener(this);
    final WebView webView;
    final BrowserFragment host;
    final GridView gridView;
    /**
     * Replaced whenever a toggle rebuilds the item list.
     */
    SimpleAdapter adapter;

    /**
     * True means the next key event reaching the popup view is skipped by MenuKeyListener;
     * dismiss() sets it back to true for the next showing.
     */
    boolean firstKey = true;

    public MenuPopupWindow(final Context ctx, final int width, final WebView mainWeb,
            final BrowserFragment host) {
        super(ctx);
        setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_menu));
        context = ctx;
        webView = mainWeb;
        this.host = host;

        setAnimationStyle(R.style.PopupWinAnim);
        View popupView = View.inflate(ctx, R.layout.popup_menu, null);
        // Focusable in touch mode so the content view can receive key events for keyListener.
        popupView.setFocusableInTouchMode(true);
        popupView.setOnKeyListener(keyListener);

        gridView = (GridView) popupView.findViewById(R.id.gridMenu_menu_gridview);
        // Labels for items 8 and 9 are fixed up before buildMenuAdapter copies the arrays.
        updateFullScreenText();
        updateScaleText();
        adapter = buildMenuAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);

        this.setWidth(width);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable window takes key input, and outside touches close it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(popupView);
        this.update();
    }

    final void updateFullScreenText() {
        // With full screen on, item 8 shows the exit text and icon; with it off, it shows the
        // enter text and icon.
        if (AppSettings.getInstance(context).isWebviewFullscreen()) {
            menuTexts[8] = context.getString(R.string.exit_full_screen);
            menuIcons[8] = R.drawable.menu_exit_full_screen;
        } else {
            menuTexts[8] = context.getString(R.string.full_screen);
            menuIcons[8] = R.drawable.menu_full_screen;
        }
    }

    final void setHomePage(String url) {
        // Only http and https addresses are stored; anything else, such as a file address, only
        // gets the error toast.
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            showToast("当前网页地址不规范");
        } else {
            AppSettings.getInstance(context).setHomePage(url);
            showToast("设置成功");
        }
    }

    final void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    final void updateScaleText() {
        // Scale type 1 picks the auto-screen label and icon; any other value picks the zoom ones.
        if (AppSettings.getInstance(context).getWebviewScaleType() == 1) {
            menuTexts[9] = context.getString(R.string.webview_auto_screen);
            menuIcons[9] = R.drawable.menu_screen_auto;
        } else {
            menuTexts[9] = context.getString(R.string.webview_zoom_screen);
            menuIcons[9] = R.drawable.menu_screen_zoom;
        }
    }

    final SimpleAdapter buildMenuAdapter() {
        List<Map<String, Object>> listItems = new CopyOnWriteArrayList<Map<String, Object>>();
        // Each map copies the current array entries, so later array changes are only seen after
        // the adapter is rebuilt.
        for (int i = 0, len = menuTexts.length; i < len; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("imgIcon_item_menu", menuIcons[i]);
            listItem.put("tvTip_item_menu", menuTexts[i]);
            listItems.add(listItem);
        }

        // SimpleAdapter binds each key to the view id at the same position.
        String[] keys = {"imgIcon_item_menu", "tvTip_item_menu"};
        int[] ids = {R.id.imgIcon_item_menu, R.id.tvTip_item_menu};
        return new SimpleAdapter(context, listItems, R.layout.item_menu, keys, ids);
    }

    final void showAddBookmarkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("添加书签");
        View dialogView = View.inflate(context, R.layout.dlg_bookmark, null);
        EditText nameEdit = (EditText) dialogView.findViewById(R.id.editWebname_dlg_bookmark);
        EditText urlEdit = (EditText) dialogView.findViewById(R.id.editUrl_dlg_bookmark);
        Button confirmBtn = (Button) dialogView.findViewById(R.id.btnConfirm_dlg_bookmark);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.btnCancel_dlg_bookmark);
        // Prefilled from the page currently shown.
        nameEdit.setText(webView.getTitle());
        urlEdit.setText(webView.getUrl());
        builder.setView(dialogView);
        // Created before the button listeners so they can be handed the dialog to close.
        AlertDialog dialog = builder.create();
        confirmBtn.setOnClickListener(new BookmarkAddListener(this, nameEdit, urlEdit, dialog));
        cancelBtn.setOnClickListener(new DismissClickListener(this, dialog));
        dialog.show();
    }

    final void openBookmarks() {
        Intent intent = new Intent(context, BookmarkMgrActivity.class);
        Activity activity = (Activity) context;
        // Request codes 1 (bookmarks), 2 (history) and 4 (scanner) let the host tell the results
        // apart.
        host.startActivityForResult(intent, 1);
        // Must follow the start call to apply to the activity being opened; the cast requires
        // context to be an Activity and throws ClassCastException otherwise.
        activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    final void openHistory() {
        Intent intent = new Intent(context, WebHistoryActivity.class);
        host.startActivityForResult(intent, 2);
        ((Activity) context).overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    final void openQrScanner() {
        Intent intent = new Intent(context, CaptureActivity.class);
        host.startActivityForResult(intent, 4);
        dismiss();
    }

    final void showSearchEngineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("选择默认搜索引擎");
        String[] engines = {"Google", "百度", "360"};
        // The stored engine value is used as the checked index into engines, so 0 to 2 select an
        // entry.
        builder.setSingleChoiceItems(engines, AppSettings.getInstance(context).getSearchEngine(),
                new SearchEngineSelectListener(this, engines));
        builder.show();
    }

    final void toggleFullScreen() {
        // The old value picks which analytics event is recorded for the change.
        boolean fullScreen = AppSettings.getInstance(context).isWebviewFullscreen();
        if (fullScreen) {
            com.baidu.mobstat.StatService.onEvent(context, "full_screen_no", "退出全屏");
        } else {
            com.baidu.mobstat.StatService.onEvent(context, "full_screen_yes", "全屏");
        }
        // Stores the inverse. For example, an old false stores true, relabels item 8 with its exit
        // text and calls setBarVisible(true).
        AppSettings.getInstance(context).setWebviewFullscreen(!fullScreen);
        updateFullScreenText();
        // Rebuilt because the adapter's maps still hold the old label and icon.
        adapter = buildMenuAdapter();
        gridView.setAdapter(adapter);
        host.setBarVisible(!fullScreen);
    }

    final void toggleScaleType() {
        int scaleType;
        // Flips between 1 and 2; any value other than 1 becomes 1.
        if (AppSettings.getInstance(context).getWebviewScaleType() == 1) {
            scaleType = 2;
        } else {
            scaleType = 1;
        }
        AppSettings.getInstance(context).setWebviewScaleType(scaleType);
        updateScaleText();
        adapter = buildMenuAdapter();
        gridView.setAdapter(adapter);
        WebSettings settings = host.getWebView().getSettings();
        // Type 1 lays out at 100% initial scale with a wide viewport and overview mode; type 2
        // forces a single-column layout without a wide viewport.
        if (scaleType == 1) {
            host.getWebView().setInitialScale(100);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            showToast(context.getString(R.string.change_webview_zoom_screen_tip));
            com.baidu.mobstat.StatService.onEvent(context, "scale_type_auto", "适应屏幕");
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setUseWideViewPort(false);
            showToast(context.getString(R.string.change_webview_auto_screen_tip));
            com.baidu.mobstat.StatService.onEvent(context, "scale_type_zoom", "缩放排版");
        }
        // Reloads so the new layout settings take effect on the current page.
        host.getWebView().reload();
    }

    @Override
    public final void dismiss() {
        // Rearms the first-key skip for the next showing.
        firstKey = true;
        // In full screen mode, the bars are made visible whenever the menu closes.
        if (AppSettings.getInstance(context).isWebviewFullscreen()) {
            host.setBarVisible(true);
        }
        super.dismiss();
    }

}
