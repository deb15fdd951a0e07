/*
 * Moves input focus among the address bar, the find keyword field and the web view when a touch
 * goes down. Touching a text field makes it focusable and focuses it. Touching the web view strips
 * focusability from both fields, focuses the web view and, in fullscreen mode, hides the bars.
 * Returning false lets each view still handle the touch itself, such as placing the cursor or
 * scrolling the page.
 */
package com.veltafen.sklr.sidebar;

import android.view.MotionEvent;
import android.view.View;

import com.veltafen.bqjh.guide.R;
import com.veltafen.sklr.util.AppSettings;

final class BrowserTouchListener implements View.OnTouchListener {
    final BrowserFragment owner;

    BrowserTouchListener(BrowserFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only the down action runs this, so a gesture does the focus work once rather than on
        // every move.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            switch (v.getId()) {
                case R.id.editAddressBar_comm_title:
                    System.out.println(">>>editAddrBar onTouch------");
                    if (!owner.addressBar.hasFocus()) {
                        // A touch on the web view may have made the field unfocusable, so
                        // focusability is restored first; without it Android refuses the focus
                        // request.
                        owner.addressBar.setFocusable(true);
                        owner.addressBar.setFocusableInTouchMode(true);
                        owner.addressBar.requestFocus();
                        owner.addressBar.requestFocusFromTouch();
                    }
                    break;
                case R.id.editKeyword_fragment_center_content:
                    if (!owner.keywordInput.hasFocus()) {
                        owner.keywordInput.setFocusable(true);
                        owner.keywordInput.setFocusableInTouchMode(true);
                        owner.keywordInput.requestFocus();
                        owner.keywordInput.requestFocusFromTouch();
                    }
                    break;
                case R.id.webMain_fragment_center_content:
                    System.out.println(">>>webMain onTouch----");
                    // 如果地址栏有焦点，需要清除
                    if (owner.addressBar.hasFocus()) {
                        // Making the field unfocusable before clearFocus keeps Android from
                        // handing focus straight back to it. Clearing focus also triggers
                        // AddressFocusListener's blur handling.
                        owner.addressBar.setFocusable(false);
                        owner.addressBar.setFocusableInTouchMode(false);
                        owner.addressBar.clearFocus();
                    }
                    // 如果查找栏有焦点，需要清除
                    if (owner.keywordInput.hasFocus()) {
                        owner.keywordInput.setFocusable(false);
                        owner.keywordInput.setFocusableInTouchMode(false);
                        owner.keywordInput.clearFocus();
                    }
                    // 获取Webview焦点
                    if (!owner.webView.hasFocus()) {
                        System.out.println(">>>Webview没有焦点 获取焦点");
                        owner.webView.requestFocus();
                        owner.webView.requestFocusFromTouch();
                    } else {
                        System.out.println(">>>Webview已经获取焦点");
                    }
                    // 全屏模式下点击Webview时隐藏工具栏
                    AppSettings sett = AppSettings
                            .getInstance(owner.mainActivity);
                    // setBarVisible(true) hides the bars, so touching the page in fullscreen mode
                    // clears the toolbars away.
                    if (sett.isWebviewFullscreen()) {
                        owner.setBarVisible(true);
                    }
                    break;

                default:
                    break;
            }
        }
        return false;
    }

}
