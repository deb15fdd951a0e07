/*
 * Reacts to the address bar gaining or losing focus by switching what it shows between the page
 * URL and the page title, and the right title button's icon between the sign-in and share
 * drawables. It reads and writes the fragment's currentUrl, which AddressTextWatcher also updates
 * while the bar has focus.
 */
package com.veltafen.sklr.sidebar;

import android.view.View;

import com.veltafen.bqjh.guide.R;

final class AddressFocusListener implements View.OnFocusChangeListener {
    final BrowserFragment owner;

    AddressFocusListener(BrowserFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            owner.shareButton
                    .setBackgroundResource(R.drawable.ic_sign_in);
            // 选中文本
            owner.addressBar.setText(owner.webView.getUrl());
            // The bar already has focus here, so the setText just before makes AddressTextWatcher
            // copy the trimmed page URL into currentUrl. Selecting all lets typing replace the
            // whole address.
            owner.addressBar.selectAll();
        } else {
            owner.hideKeyboard();
            // On blur, an unedited address (equal to the page URL, ignoring case) goes back to
            // showing the page title and the share icon.
            if (owner.currentUrl.equalsIgnoreCase(owner.webView.getUrl())) {
                owner.addressBar.setText(owner.webView.getTitle());
                owner.shareButton
                        .setBackgroundResource(R.drawable.ic_share);
            } else if (owner.currentUrl.length() == 0) {
                // An empty typed address is replaced by the page URL. Any other edited text stays
                // in the bar, and the sign-in icon stays set.
                owner.currentUrl = owner.webView.getUrl();
                owner.addressBar.setText(owner.webView.getTitle());
                owner.shareButton
                        .setBackgroundResource(R.drawable.ic_share);
            }
        }
    }

}
