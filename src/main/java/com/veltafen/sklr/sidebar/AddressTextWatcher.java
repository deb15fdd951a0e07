/*
 * Copies the address bar's trimmed text into currentUrl after each edit, but only while the bar
 * has focus. Text that code sets on an unfocused bar, such as a page title, never overwrites the
 * URL.
 */
package com.veltafen.sklr.sidebar;

import android.text.Editable;
import android.text.TextWatcher;

final class AddressTextWatcher implements TextWatcher {
    final BrowserFragment owner;

    AddressTextWatcher(BrowserFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (owner.addressBar.hasFocus()) {
            owner.currentUrl = owner.addressBar.getText().toString().trim();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
            int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
            int count) {}

}
