/*
 * Handles keys on the address bar: on Enter it loads the typed address and hides the keyboard.
 * Returning false lets every key, Enter included, continue to the EditText's own handling.
 */
package com.veltafen.sklr.sidebar;

import android.view.KeyEvent;
import android.view.View;

import com.veltafen.bqjh.guide.R;

final class BrowserKeyListener implements View.OnKeyListener {
    final BrowserFragment owner;

    BrowserKeyListener(BrowserFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (v.getId()) {
            case R.id.editAddressBar_comm_title:
                // Enter's key-down on an empty bar only shows a toast. Otherwise currentUrl, which
                // AddressTextWatcher keeps up to date, is loaded.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The check uses the bar's text length, so whitespace-only text still passes
                    // and is loaded after trimming.
                    if (owner.addressBar.length() == 0) {
                        owner.mainActivity.showToast(owner.mainActivity
                                .getString(R.string.invalidate_url));
                    } else {
                        owner.loadUrl(owner.currentUrl);
                        // 关闭软键盘
                        owner.hideKeyboard();
                    }
                }
                break;

            default:
                break;
        }
        // Not consuming the event keeps normal typing and Enter's key-up working in the field.
        return false;
    }

}
