/*
 * Dispatches every click on the browser screen by view id: the left side menu, the right title
 * button, the find bar's close, previous and next buttons, the show-bars button, and the bottom
 * bar's navigation, menu and download buttons. It reads and writes BrowserFragment's package
 * fields, chiefly currentUrl and findBarActive, and it calls the fragment's loadUrl and
 * setBarVisible.
 */
package com.veltafen.sklr.sidebar;

import android.content.Intent;
import android.view.View;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.activity.DownloadMgrActivity;
import com.veltafen.sklr.util.AppSettings;
import com.veltafen.sklr.util.BarAnimations;

final class BrowserClickListener implements View.OnClickListener {
    final BrowserFragment owner;

    BrowserClickListener(BrowserFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // The keyboard is hidden for every click, including ids that fall to the default case.
        owner.hideKeyboard();
        switch (v.getId()) {
            case R.id.btnLeft_comm_title:
                owner.mainActivity.showLeftMenu();
                break;
            case R.id.btnRight_comm_title:
                // Moving focus to the web view takes it away from the address bar.
                // AddressFocusListener's blur handling then runs and can fill an empty currentUrl
                // from the page before the comparison below.
                owner.webView.requestFocus();
                // Acts only while isPageLoaded() is false. If the typed address differs from the
                // page, or there is no page yet, it is loaded and the share icon is restored;
                // otherwise the right menu opens.
                if (!owner.webView.isPageLoaded()) {
                    String weburl = owner.webView.getUrl();
                    // A null URL means nothing is loaded yet, and it counts as different, so the
                    // typed address is loaded.
                    if (weburl == null || !weburl.equalsIgnoreCase(owner.currentUrl)) {
                        owner.loadUrl(owner.currentUrl);
                        // 将右侧按钮改回分享按钮
                        owner.shareButton
                                .setBackgroundResource(R.drawable.ic_share);
                    } else {
                        owner.mainActivity.showRightMenu();
                    }
                }
                break;
            case R.id.imgbtnClose_fragment_center_content:
                // Clearing findBarActive makes later setBarVisible calls animate the title bar
                // instead of the find bar. clearMatches removes the highlighted hits.
                owner.findBarActive = false;
                owner.findBar.startAnimation(BarAnimations.getInstance().topOut);
                owner.findBar.setVisibility(View.GONE);
                owner.webView.clearMatches();
                break;
            case R.id.imgbtnPrev_fragment_center_content:
                // A blank or whitespace-only keyword is ignored. findNext(false) searches backward
                // and findNext(true) searches forward.
                if (owner.keywordInput.getText().toString().trim().length() != 0) {
                    owner.webView.findNext(false);
                }
                break;
            case R.id.imgbtnNext_fragment_center_content:
                if (owner.keywordInput.getText().toString().trim().length() != 0) {
                    owner.webView.findNext(true);
                }
                break;
            case R.id.imgbtnShowBar_frag_center_content:
                // false means show, so this button brings the hidden bars back.
                owner.setBarVisible(false);
                break;
                // 下面是底部栏的点击事件
            case R.id.imgbtnBack_fragment_center_content:
                owner.webView.goBack();
                break;
            case R.id.imgbtnForward_fragment_center_content:
                owner.webView.goForward();
                break;
            case R.id.imgbtnHome_fragment_center_content:
                // Home and refresh call the web view directly rather than the fragment's loadUrl,
                // so currentUrl is not updated and no normalization is applied.
                owner.webView.loadUrl(AppSettings.getInstance(
                        owner.mainActivity).getHomePage());
                break;
            case R.id.imgbtnRefresh_fragment_center_content:
                owner.webView.loadUrl(owner.webView.getUrl());
                break;
            case R.id.imgbtnSettings_fragment_center_content:
                owner.toggleMenuPopup();
                break;
            case R.id.imgbtnDownload_fragment_center_content:
                // 跳转到下载管理界面
                Intent downloadIntent = new Intent(owner.mainActivity,
                        DownloadMgrActivity.class);
                // Started through the fragment, with mainActivity as the intent's context.
                owner.startActivity(downloadIntent);
                break;
            default:
                break;
        }
    }

}
