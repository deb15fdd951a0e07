/*
 * Handles activity-level events passed to the browser fragment: configuration changes, the menu
 * and back keys, and touches. Back first walks the web view's history. With no history left, it
 * needs a second press within 3000 ms to finish the activity. exitPending is the flag shared for
 * this: this class sets it, and ExitResetTask clears it on a Timer thread.
 */
package com.veltafen.sklr.sidebar;

import android.content.res.Configuration;
import android.widget.Toast;

import com.veltafen.sklr.activity.ConfigChangeHandler;
import com.veltafen.sklr.util.AppSettings;

import java.util.Timer;
import java.util.TimerTask;

final class BrowserCallback implements ConfigChangeHandler {
    final BrowserFragment owner;

    BrowserCallback(BrowserFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onConfigChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The popup width follows the screen dimension for the new orientation. Toggling twice
            // leaves the popup in its prior open or closed state; an open popup is dismissed and
            // shown again with the new width.
            owner.menuPopup.setWidth(owner.mainActivity
                    .getScreenWidth());
            owner.toggleMenuPopup();
            owner.toggleMenuPopup();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            owner.menuPopup.setWidth(owner.mainActivity
                    .getScreenHeight());
            owner.toggleMenuPopup();
            owner.toggleMenuPopup();
        }
    }

    @Override
    public final boolean onMenuKey() {
        owner.toggleMenuPopup();
        return false;
    }

    @Override
    public final boolean onBackKey() {
        owner.hideKeyboard();
        if(owner.menuPopup.isShowing()) {
            owner.toggleMenuPopup();
        }
        if (owner.webView.canGoBack()) {
            owner.webView.goBack();
        } else {
            // The first press with no history shows a toast and arms exitPending. A second press
            // before ExitResetTask runs finishes the activity.
            if (!owner.exitPending) {
                Toast.makeText(owner.mainActivity, "再按一下退出", Toast.LENGTH_SHORT).show();
                // 启动退出计时器
                owner.exitPending = true;
                Timer exitTimer = new Timer();
                TimerTask timerTask = new ExitResetTask(this);

                exitTimer.schedule(timerTask, 3000);
            } else {
                owner.mainActivity.finish();
            }
        }
        return false;
    }

    @Override
    public final boolean onTouch() {
        AppSettings sett = AppSettings.getInstance(owner.mainActivity);
        // In fullscreen mode a touch hides the bars, because setBarVisible's argument true means
        // hide.
        if (sett.isWebviewFullscreen()) {
            owner.setBarVisible(true);
        }
        return false;
    }

}
